/*
 * Files a report on a comment through the view model, tagging it with the kind "moment_comment"
 * and passing its id, text and author name.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Comment
import cn.fenririx.confession.android.ui.MomentsViewModel

internal class ReportCommentAction(
    private val momentsViewModel: MomentsViewModel,
    private val commentItem: Comment,
    private val authorName: String,
) : () -> Unit {
    override fun invoke() {
        momentsViewModel.reportAiContent("moment_comment", commentItem.id, commentItem.content, authorName)
    }
}
