package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

/**
 * A callback that clears the content-actions flag. Calling it when the flag is already false
 * leaves it false.
 */
internal class MomentDetailScreenHideContentActions(
    private val showMomentContentActions: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showMomentContentActions.value = false
    }
}
