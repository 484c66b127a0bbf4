/*
 * Asks the view model to delete one comment, identified by the owning moment's id together with
 * the comment's id.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Comment
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.ui.MomentsViewModel

/**
 * 删除评论 Action。
 */
internal class DeleteMomentCommentAction(
    private val momentsViewModel: MomentsViewModel,
    private val moment: Moment,
    private val comment: Comment
) : () -> Unit {
    override fun invoke() {
        // No local state is touched here; any list update must come from the view model.
        momentsViewModel.deleteComment(moment.id, comment.id)
    }
}
