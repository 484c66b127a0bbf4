/*
 * Flips the group list visibility flag, so repeated calls alternate false, true, false.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class ToggleGroupListAction(
    private val showGroupList: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showGroupList.value = !showGroupList.value
    }
}
