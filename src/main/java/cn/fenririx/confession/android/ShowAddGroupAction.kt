/*
 * Sets the showAddGroup flag to true. Calling it again while the flag is already true changes
 * nothing.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class ShowAddGroupAction(
    private val showAddGroup: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddGroup.value = true
    }
}
