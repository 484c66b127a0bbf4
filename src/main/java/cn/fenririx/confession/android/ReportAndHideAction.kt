/*
 * Runs the report callback, then sets the message actions flag to false so the actions hide.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class ReportAndHideAction(
    private val onReport: () -> Unit,
    private val showMessageActionsState: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        onReport()
        showMessageActionsState.value = false
    }
}
