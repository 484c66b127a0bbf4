/*
 * Reports a failed generation and ends the in-progress state.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class GenerateErrorHandler(
    private val errorOccurredText: String,
    private val editorErrorMessage: MutableState<String?>,
    private val isGeneratingFromPrototype: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(message: String) {
        // A blank or whitespace-only message, such as "  ", is replaced by errorOccurredText.
        editorErrorMessage.value = if (message.isBlank()) errorOccurredText else message
        isGeneratingFromPrototype.value = false
    }
}
