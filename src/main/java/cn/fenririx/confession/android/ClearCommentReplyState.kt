/*
 * Resets the inline comment editor: no target moment, no reply target and empty draft text. Each
 * write recomposes whatever reads these states.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

private class ClearCommentReplyState(
    private val inlineCommentMomentId: MutableState<String?>,
    private val inlineReplyCommentId: MutableState<String?>,
    private val inlineCommentText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        inlineCommentMomentId.value = null
        inlineReplyCommentId.value = null
        inlineCommentText.value = ""
    }
}
