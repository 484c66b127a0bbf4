/*
 * Closes the inline comment editor by clearing the open moment id and reply target and discarding
 * the draft, without sending anything.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

/**
 * 取消主评论 Action。
 */
internal class CancelCommentAction(
    private val inlineCommentMomentIdState: MutableState<String?>,
    private val inlineReplyCommentIdState: MutableState<String?>,
    private val inlineCommentTextState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // All three states are reset, unlike the reply cancel, which keeps the open moment id.
        inlineCommentMomentIdState.value = null
        inlineReplyCommentIdState.value = null
        inlineCommentTextState.value = ""
    }
}
