/*
 * Reports a moment through the view model under the kind "moment", passing its id, content and
 * author name. It then hides the moment actions menu by clearing its visibility flag.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.ui.MomentsViewModel

internal class ReportMomentAction(
    private val momentsViewModel: MomentsViewModel,
    private val moment: Moment,
    private val authorName: String,
    private val showMomentContentActions: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        momentsViewModel.reportAiContent("moment", moment.id, moment.content, authorName)
        showMomentContentActions.value = false
    }
}
