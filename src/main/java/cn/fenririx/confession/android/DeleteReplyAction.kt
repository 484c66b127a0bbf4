/*
 * Deletes a reply from a moment by its id, using the same view model call as top-level comments,
 * then clears any reply state aimed at it.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

import cn.fenririx.confession.android.data.Comment
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.ui.MomentsViewModel

internal class DeleteReplyAction(
    private val momentsViewModel: MomentsViewModel,
    private val moment: Moment,
    private val reply: Comment,
    private val replyToCommentId: MutableState<String?>,
    private val showCommentInput: MutableState<Boolean>,
    private val comment: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        momentsViewModel.deleteComment(moment.id, reply.id)
        // The target, visibility and draft reset together only when the input is replying to this
        // reply.
        if (replyToCommentId.value == reply.id) {
            replyToCommentId.value = null
            showCommentInput.value = false
            comment.value = ""
        }
    }
}
