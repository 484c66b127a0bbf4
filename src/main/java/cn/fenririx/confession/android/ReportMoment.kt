/*
 * Sends a moment to reportAiContent with the source tag "moment", its id and content, and the
 * author name as context label, then clears momentContentActionId.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.ui.MomentsViewModel

internal class ReportMoment(
    private val momentsViewModel: MomentsViewModel,
    private val moment: Moment,
    private val authorName: String,
    private val momentContentActionId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        momentsViewModel.reportAiContent(
                source = "moment",
                contentId = moment.id,
                contentText = moment.content,
                contextLabel = authorName,
            )
        // Runs only after reportAiContent returns. If that call throws, the id stays set.
        momentContentActionId.value = null
    }
}
