/*
 * Action that hides the add-group UI by setting its shared flag to false.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class HideAddGroupAction(
    private val showAddGroup: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddGroup.value = false
    }
}
