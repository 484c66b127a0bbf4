/*
 * Deletes one comment of a moment through the view model, then resets the reply input if that
 * input was aimed at the deleted comment.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

import cn.fenririx.confession.android.data.Comment
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.ui.MomentsViewModel

internal class DeleteCommentAction(
    private val momentsViewModel: MomentsViewModel,
    private val moment: Moment,
    private val commentItem: Comment,
    private val replyToCommentId: MutableState<String?>,
    private val showCommentInput: MutableState<Boolean>,
    private val comment: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        momentsViewModel.deleteComment(moment.id, commentItem.id)
        // If the input targets another comment or no comment, the input and draft stay as they
        // are; otherwise the target, visibility and draft are reset together so they stay
        // consistent.
        if (replyToCommentId.value == commentItem.id) {
            replyToCommentId.value = null
            showCommentInput.value = false
            comment.value = ""
        }
    }
}
