/*
 * A callback that sets the shared content-actions flag to true. Repeated calls leave it true.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class MomentDetailScreenShowContentActions(
    private val showMomentContentActions: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showMomentContentActions.value = true
    }
}
