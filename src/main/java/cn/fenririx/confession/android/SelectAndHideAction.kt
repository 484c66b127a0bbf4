/*
 * Runs the select callback, and afterwards sets the shared message actions flag to false.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class SelectAndHideAction(
    private val onSelect: () -> Unit,
    private val showMessageActionsState: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        onSelect()
        showMessageActionsState.value = false
    }
}
