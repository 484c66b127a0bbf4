package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

/**
 * 取消主评论 Action。
 */
internal class CancelCommentAction(
    private val inlineCommentMomentIdDelegate: MutableState<String?>,
    private val inlineReplyCommentIdDelegate: MutableState<String?>,
    private val inlineCommentTextDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Clears all three states, unlike cancelling a reply, which keeps the moment id set.
        inlineCommentMomentIdDelegate.value = null
        inlineReplyCommentIdDelegate.value = null
        inlineCommentTextDelegate.value = ""
    }
}
