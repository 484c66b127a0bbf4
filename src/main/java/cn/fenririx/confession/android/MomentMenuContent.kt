/*
 * Builds the items of a moment's dropdown menu: a Copy entry for everyone and, for moments written
 * by someone else, a Report entry. Each item's click handler is a separate action object that
 * captures the clipboard, the moment, the view model and the menu-visibility state. Report closes
 * the menu by clearing showMomentContentActions after filing the report.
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

internal class MomentMenuContent(
    private val moment: Moment,
    private val userProfile: UserProfile,
    private val momentClipboard: ClipboardManager,
    private val showMomentContentActions: MutableState<Boolean>,
    private val momentsViewModel: MomentsViewModel,
    private val authorName: String,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Copy is offered whoever wrote the moment.
        DropdownMenuItem(text = { Text("Copy") }, onClick = MomentDetailScreenCopyContent(momentClipboard, moment, showMomentContentActions))
        // Only moments by other users can be reported
        if (moment.authorId != userProfile.userId) {
            DropdownMenuItem(text = { Text("Report") }, onClick = ReportMomentAction(momentsViewModel, moment, authorName, showMomentContentActions))
        }
    }
}
