/*
 * Supplies the items of one moment's dropdown menu, emitted into the caller's ColumnScope. The
 * copy item ("复制") is always present and runs CopyMomentContent. The report item ("举报") appears
 * only when the moment's author is not the current user and runs ReportMoment. Both handlers end
 * by nulling momentContentActionId.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.ui.MomentsViewModel

internal class MomentsTabMenuContent(
    private val moment: Moment,
    private val userProfile: UserProfile,
    private val momentClipboard: ClipboardManager,
    private val momentContentActionId: MutableState<String?>,
    private val momentsViewModel: MomentsViewModel,
    private val authorName: String,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The onClick object is rebuilt on each recomposition and captures the moment and state
        // passed to this instance.
        DropdownMenuItem(
                text = { Text("复制") },
                onClick = CopyMomentContent(momentClipboard, moment, momentContentActionId),
            )
        // Only moments written by someone else can be reported.
        if (moment.authorId != userProfile.userId) {
            // authorName reaches the report as its context label.
            DropdownMenuItem(
                        text = { Text("举报") },
                        onClick = ReportMoment(momentsViewModel, moment, authorName, momentContentActionId),
                    )
        }
    }
}
