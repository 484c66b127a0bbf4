/*
 * Draws a full-width, padded multi-line text field bound to one shared prompt state. The field
 * shows the state's current value, and each edit goes through the handler, which writes the state
 * back. Reading customPrompt.value during composition makes the field redraw with the new text.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class CustomPromptField(
    private val customPrompt: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        val modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
            // The handler is remembered per state object, so recompositions reuse one instance
            // until a different state is passed in.
            IosTransparentTextField(
                value = customPrompt.value,
                onValueChange = remember(customPrompt) { CustomPromptChangeHandler(customPrompt) },
                placeholder = uiText("inputMomentContent"),
                modifier = Modifier.fillMaxWidth(),
                singleLine = false,
                maxLines = 5,
            )
        }
    }
}
