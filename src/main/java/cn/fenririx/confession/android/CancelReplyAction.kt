/*
 * Drops the reply target and the draft text. The open moment id stays set, so only the reply
 * selection is undone.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

/**
 * 取消回复 Action。
 */
internal class CancelReplyAction(
    private val inlineReplyCommentIdState: MutableState<String?>,
    private val inlineCommentTextState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        inlineReplyCommentIdState.value = null
        inlineCommentTextState.value = ""
    }
}
