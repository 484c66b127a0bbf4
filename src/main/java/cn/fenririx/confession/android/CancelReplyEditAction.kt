/*
 * Undoes a reply in progress by clearing the reply target and the draft text. The open moment id
 * is left unchanged.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

/**
 * 取消回复 Action。
 */
internal class CancelReplyEditAction(
    private val inlineReplyCommentIdState: MutableState<String?>,
    private val inlineCommentTextState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        inlineReplyCommentIdState.value = null
        inlineCommentTextState.value = ""
    }
}
