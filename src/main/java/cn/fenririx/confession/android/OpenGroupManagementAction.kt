/*
 * Callback that hides the manage-actions menu before invoking the group management callback, so
 * the dropdown is closed before that callback runs.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class OpenGroupManagementAction(
    private val onOpenGroupManagement: () -> Unit,
    private val showManageActionsMenu: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showManageActionsMenu.value = false
        onOpenGroupManagement()
    }
}
