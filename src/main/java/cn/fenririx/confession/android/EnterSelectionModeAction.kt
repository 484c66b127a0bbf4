/*
 * Callback that closes the manage-actions menu and then turns on selection mode, writing both
 * shared states in one call.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class EnterSelectionModeAction(
    private val showManageActionsMenu: MutableState<Boolean>,
    private val isSelectionMode: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showManageActionsMenu.value = false
        isSelectionMode.value = true
    }
}
