/*
 * Saves the trimmed group name and selects it, but only when it is not blank. In every case it
 * then clears the input and hides the add-group UI; for example, "  Work " saves "Work", while "
 * " saves nothing but still closes.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

import cn.fenririx.confession.android.ui.ChatsViewModel

internal class SaveGroupAction(
    private val chatsViewModel: ChatsViewModel,
    private val newGroupName: MutableState<String>,
    private val group: MutableState<String>,
    private val showAddGroup: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val name = newGroupName.value.trim()
        if (name.isNotBlank()) {
            chatsViewModel.saveGroup(name)
            group.value = name
        }
        newGroupName.value = ""
        showAddGroup.value = false
    }
}
