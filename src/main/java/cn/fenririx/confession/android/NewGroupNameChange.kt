/*
 * Stores each string it receives into the newGroupName state, replacing the previous value.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class NewGroupNameChange(
    private val newGroupName: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        newGroupName.value = it
    }
}
