/*
 * Callback that shows the manage-actions dropdown by setting its shared visibility state to true.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class OpenManageActionsMenuAction(
    private val showManageActionsMenu: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showManageActionsMenu.value = true
    }
}
