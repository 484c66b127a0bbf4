/*
 * Turns a friend's Compose state holders into the callbacks that FriendProfileHeaderCard needs.
 * Name editing uses editingName and isEditingName together: start copies the saved name in and
 * sets the flag, save stores a friend copy with the edited name, and cancel restores the saved
 * name. Group changes save a friend copy with the chosen group or with none. The avatar-options
 * and add-group callbacks only set their flags to true.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.ui.ChatsViewModel

@Composable
fun LazyItemScope.FriendProfileHeaderItem(
    friend: Friend,
    editingName: MutableState<String>,
    showAvatarOptions: MutableState<Boolean>,
    showAddGroup: MutableState<Boolean>,
    groups: State<List<String>>,
    isEditingName: MutableState<Boolean>,
    viewModel: ChatsViewModel
) {
    val groupOptions = groups.value
    val isEditingNameValue = isEditingName.value
    val currentEditingName = editingName.value
    // Keyed on the state holder, so recompositions reuse the same lambda while the holder stays
    // the same.
    val handleNameChange: (String) -> Unit = remember(editingName) { { value: String -> editingName.value = value } }
    // Resets the field to the saved name, so editing never begins from leftover text of an earlier
    // edit.
    val startNameEdit = {
        editingName.value = friend.name
        isEditingName.value = true
    }
    // Saves whatever editingName holds at click time. The flag is cleared straight after the call
    // returns, without waiting for any result from saveFriend.
    val saveNameEdit = {
        viewModel.saveFriend(friend.copy(name = editingName.value))
        isEditingName.value = false
    }
    val cancelNameEdit = {
        editingName.value = friend.name
        isEditingName.value = false
    }
    val requestAvatarOptions = remember(showAvatarOptions) { { showAvatarOptions.value = true } }
    // Removes the friend from its group
    val updateFriend = { viewModel.saveFriend(friend.copy(group = null)) }
    val selectGroup: (String) -> Unit = { selectedGroup -> viewModel.saveFriend(friend.copy(group = selectedGroup)) }
    val openAddGroup = remember(showAddGroup) { { showAddGroup.value = true } }

    FriendProfileHeaderCard(
        friend = friend,
        groupOptions = groupOptions,
        isEditingName = isEditingNameValue,
        editingName = currentEditingName,
        onNameChange = handleNameChange,
        onStartNameEdit = startNameEdit,
        onSaveNameEdit = saveNameEdit,
        onCancelNameEdit = cancelNameEdit,
        onRequestAvatarOptions = requestAvatarOptions,
        onUpdateFriend = updateFriend,
        onSelectGroup = selectGroup,
        onOpenAddGroup = openAddGroup
    )
}
