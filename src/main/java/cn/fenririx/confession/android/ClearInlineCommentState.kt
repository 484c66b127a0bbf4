/*
 * Puts the inline comment editor back to its idle state by nulling the moment and reply ids and
 * emptying the draft text.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

private class ClearInlineCommentState(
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
