/*
 * Callback that writes each new text value into the shared prompt state.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

class CustomPromptChangeHandler(
    private val customPrompt: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        customPrompt.value = text
    }
}
