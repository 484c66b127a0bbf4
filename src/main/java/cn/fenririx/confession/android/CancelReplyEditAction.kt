package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

/**
 * 取消回复 Action。
 */
internal class CancelReplyEditAction(
    private val inlineReplyCommentIdDelegate: MutableState<String?>,
    private val inlineCommentTextDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Like CancelReplyAction, this leaves the moment id set and clears the reply target and
        // draft.
        inlineReplyCommentIdDelegate.value = null
        inlineCommentTextDelegate.value = ""
    }
}
