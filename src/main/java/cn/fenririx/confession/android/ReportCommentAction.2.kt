package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Comment
import cn.fenririx.confession.android.ui.MomentsViewModel

/**
 * 举报评论 Action。
 */
internal class ReportCommentAction(
    private val momentsViewModel: MomentsViewModel,
    private val comment: Comment,
    private val authorName: String
) : () -> Unit {
    override fun invoke() {
        // Comments and replies share the "moment_comment" type; the author name comes from the
        // caller.
        momentsViewModel.reportAiContent(
            "moment_comment",
            comment.id,
            comment.content,
            authorName
        )
    }
}
