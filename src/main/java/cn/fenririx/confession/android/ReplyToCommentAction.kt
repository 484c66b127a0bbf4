/*
 * Opens the comment input as a reply to the given comment, setting its id as the reply target and
 * starting with an empty draft.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

import cn.fenririx.confession.android.data.Comment

internal class ReplyToCommentAction(
    private val commentItem: Comment,
    private val replyToCommentId: MutableState<String?>,
    private val showCommentInput: MutableState<Boolean>,
    private val comment: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        replyToCommentId.value = commentItem.id
        showCommentInput.value = true
        comment.value = ""
    }
}
