/*
 * Drops the reply target and empties the draft but leaves inlineCommentMomentId unchanged, so the
 * moment stays the comment target.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

private class ClearInlineReplyAndText(
    private val inlineReplyCommentId: MutableState<String?>,
    private val inlineCommentText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        inlineReplyCommentId.value = null
        inlineCommentText.value = ""
    }
}
