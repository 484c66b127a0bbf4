/*
 * Error callback that shows the given message, or the stock error text when the message is empty
 * or whitespace only.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class FriendEditorBlankErrorSetter(
    private val errorOccurredText: String,
    private val editorErrorMessage: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        editorErrorMessage.value = it.ifBlank { errorOccurredText }
    }
}
