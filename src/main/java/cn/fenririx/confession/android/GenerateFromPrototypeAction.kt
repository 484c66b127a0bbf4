/*
 * Starts a generation from a prototype description: it drops input focus, marks generation as
 * running and passes the prototype text to the view model together with two handlers.
 * PrototypeGenerated gets the background attributes, the language code, each form field state and
 * the running flag. GenerateErrorHandler gets the error text, the error message state and the same
 * flag, which it resets when an error is reported.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import cn.fenririx.confession.android.data.PersonaBackgroundAttribute
import cn.fenririx.confession.android.ui.ExploreViewModel

internal class GenerateFromPrototypeAction(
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
    private val prototype: MutableState<String>,
    private val customPrompt: MutableState<String>,
    private val sourceType: MutableState<String>,
    private val showMoreOptions: MutableState<Boolean>,
    private val errorOccurredText: String,
    private val editorErrorMessage: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        clearInputFocus()
        // The flag is set before the view model call so the button label switches to its spinner
        // at once. GenerateErrorHandler sets it back to false on an error.
        isGeneratingFromPrototype.value = true
        exploreViewModel.generateFriendFromPrototype(
            trimmedPrototype,
            PrototypeGenerated(
                trimmedPrototype,
                backgroundAttributes,
                languageCode,
                name,
                profession,
                personality,
                relationship,
                prototype,
                customPrompt,
                sourceType,
                showMoreOptions,
                isGeneratingFromPrototype
            ),
            GenerateErrorHandler(errorOccurredText, editorErrorMessage, isGeneratingFromPrototype)
        )
    }
}
