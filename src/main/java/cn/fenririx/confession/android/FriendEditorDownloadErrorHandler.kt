/*
 * Download error callback: a blank message such as "" or "  " is replaced by the stock error text
 * before it is shown.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class FriendEditorDownloadErrorHandler(
    private val errorOccurredText: String,
    private val editorErrorMessage: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        editorErrorMessage.value = it.ifBlank { errorOccurredText }
    }
}
