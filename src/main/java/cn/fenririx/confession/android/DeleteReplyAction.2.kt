package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Comment
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.ui.MomentsViewModel

/**
 * 删除回复 Action。
 */
internal class DeleteReplyAction(
    private val momentsViewModel: MomentsViewModel,
    private val moment: Moment,
    private val reply: Comment
) : () -> Unit {
    override fun invoke() {
        // Replies are deleted through the same call as comments, keyed by the reply's own id.
        momentsViewModel.deleteComment(moment.id, reply.id)
    }
}
