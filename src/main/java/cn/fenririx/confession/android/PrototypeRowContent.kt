/*
 * Lays out one row of the persona form: a text field for the prototype description and a generate
 * button beside it. The field sends edits through PrototypeChange into the prototype state. The
 * button builds a GenerateFromPrototypeAction from all the form states it was given and shows a
 * GenerateButtonLabel that follows the running flag.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.PersonaBackgroundAttribute
import cn.fenririx.confession.android.ui.ExploreViewModel

/**
 * trimmedPrototype and canGenerate are plain values fixed at construction. The button therefore
 * sends that text and is enabled according to the values this row was built with, not according to
 * the live field text.
 */
internal class PrototypeRowContent(
    private val prototype: MutableState<String>,
    private val canGenerate: Boolean,
    private val clearInputFocus: () -> Unit,
    private val exploreViewModel: ExploreViewModel,
    private val trimmedPrototype: String,
    private val isGeneratingFromPrototype: MutableState<Boolean>,
    private val backgroundAttributes: SnapshotStateList<PersonaBackgroundAttribute>,
    private val languageCode: String,
    private val name: MutableState<String>,
    private val profession: MutableState<String>,
    private val personality: MutableState<String>,
    private val relationship: MutableState<String>,
    private val customPrompt: MutableState<String>,
    private val sourceType: MutableState<String>,
    private val showMoreOptions: MutableState<Boolean>,
    private val errorOccurredText: String,
    private val editorErrorMessage: MutableState<String?>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(
        columnScope: ColumnScope
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the field take all the width the button leaves over.
            IosTransparentTextField(
                value = prototype.value,
                modifier = Modifier.weight(1f),
                placeholder = uiText("prototypePerson"),
                onValueChange = remember(prototype) { PrototypeChange(prototype) }
            )
            // A new GenerateFromPrototypeAction is built on every recomposition of this row.
            // canGenerate only controls whether the button reacts to clicks. The label lambda
            // passes the button's RowScope to GenerateButtonLabel as this.
            TextButton(
                onClick = GenerateFromPrototypeAction(
                    clearInputFocus = clearInputFocus,
                    exploreViewModel = exploreViewModel,
                    trimmedPrototype = trimmedPrototype,
                    isGeneratingFromPrototype = isGeneratingFromPrototype,
                    backgroundAttributes = backgroundAttributes,
                    languageCode = languageCode,
                    name = name,
                    profession = profession,
                    personality = personality,
                    relationship = relationship,
                    prototype = prototype,
                    customPrompt = customPrompt,
                    sourceType = sourceType,
                    showMoreOptions = showMoreOptions,
                    errorOccurredText = errorOccurredText,
                    editorErrorMessage = editorErrorMessage
                ),
                enabled = canGenerate,
                content = { GenerateButtonLabel(isGeneratingFromPrototype)(this) }
            )
        }
    }
}
