/*
 * Forwards a like toggle for one moment to the view model, identified by the moment's id alone.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.ui.MomentsViewModel

internal class ToggleMomentLikeAction(
    private val momentsViewModel: MomentsViewModel,
    private val moment: Moment,
) : () -> Unit {
    override fun invoke() {
        momentsViewModel.toggleLike(moment.id)
    }
}
