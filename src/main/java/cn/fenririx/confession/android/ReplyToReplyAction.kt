/*
 * Targets a reply rather than a top-level comment, but sets the same three shared states: the
 * reply target id, a visible input and an empty draft.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

import cn.fenririx.confession.android.data.Comment

internal class ReplyToReplyAction(
    private val reply: Comment,
    private val replyToCommentId: MutableState<String?>,
    private val showCommentInput: MutableState<Boolean>,
    private val comment: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        replyToCommentId.value = reply.id
        showCommentInput.value = true
        comment.value = ""
    }
}
