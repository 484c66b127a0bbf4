package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

/**
 * 取消回复 Action。
 */
internal class CancelReplyAction(
    private val inlineReplyCommentIdDelegate: MutableState<String?>,
    private val inlineCommentTextDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Leaves the moment id set; only the reply target and draft are cleared.
        inlineReplyCommentIdDelegate.value = null
        inlineCommentTextDelegate.value = ""
    }
}
