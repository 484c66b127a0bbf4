/*
 * Posts the draft as a comment on the moment through addComment, with the reply target as parent,
 * then resets all three editor states.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.ui.MomentsViewModel

// Posts the inline comment and then resets the inline comment editor.
private class SubmitComment(
    private val momentsViewModel: MomentsViewModel,
    private val moment: Moment,
    private val inlineCommentText: MutableState<String>,
    private val inlineReplyCommentId: MutableState<String?>,
    private val inlineCommentMomentId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // parentCommentId is null for a top-level comment and is the comment's id when replying,
        // as OpenCommentReply sets it.
        momentsViewModel.addComment(
                momentId = moment.id,
                content = inlineCommentText.value,
                parentCommentId = inlineReplyCommentId.value,
            )
        // The draft is read before this reset. Clearing it first would post empty text.
        inlineCommentText.value = ""
        inlineReplyCommentId.value = null
        inlineCommentMomentId.value = null
    }
}
