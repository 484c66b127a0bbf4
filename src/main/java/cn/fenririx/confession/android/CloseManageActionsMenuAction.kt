/*
 * Callback that hides the manage-actions dropdown by writing false into the shared visibility
 * state it holds.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class CloseManageActionsMenuAction(
    private val showManageActionsMenu: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showManageActionsMenu.value = false
    }
}
