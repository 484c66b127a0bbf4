/*
 * Callback that asks the moments view model to report one reply, tagged "moment_comment", passing
 * the reply's id and content and the given author name.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Comment
import cn.fenririx.confession.android.ui.MomentsViewModel

internal class ReplyReportAction(
    private val momentsViewModel: MomentsViewModel,
    private val reply: Comment,
    private val authorName: String
) : () -> Unit {
    override fun invoke() {
        momentsViewModel.reportAiContent("moment_comment", reply.id, reply.content, authorName)
    }
}
