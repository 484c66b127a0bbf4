/*
 * Click action that asks MomentsViewModel to toggle the like state of one captured moment by id.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.ui.MomentsViewModel

internal class ToggleLikeAction(
    private val momentsViewModel: MomentsViewModel,
    private val moment: Moment
) : Function0<Unit> {
    override operator fun invoke() {
        momentsViewModel.toggleLike(moment.id)
    }
}
