/*
 * Stores a search error message, substituting errorOccurredText when the message is blank, such as
 * "" or "  ".
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class SearchErrorHandler(
    private val errorOccurredText: String,
    private val editorErrorMessage: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(message: String) {
        editorErrorMessage.value = message.ifBlank { errorOccurredText }
    }
}
