/*
 * Reports one reply through the view model as content of type "moment_comment", sending its id,
 * text and author name.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Comment
import cn.fenririx.confession.android.ui.MomentsViewModel

/**
 * 举报回复 Action。
 */
internal class ReportReplyAction(
    private val momentsViewModel: MomentsViewModel,
    private val reply: Comment,
    private val authorName: String
) : () -> Unit {
    override fun invoke() {
        // Arguments are passed in this order: content type, id, text, then author name.
        momentsViewModel.reportAiContent(
            "moment_comment",
            reply.id,
            reply.content,
            authorName
        )
    }
}
