/*
 * Runs the delete callback first, then clears the flag that shows the message actions.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class DeleteAndHideAction(
    private val onDelete: () -> Unit,
    private val showMessageActionsState: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        onDelete()
        showMessageActionsState.value = false
    }
}
