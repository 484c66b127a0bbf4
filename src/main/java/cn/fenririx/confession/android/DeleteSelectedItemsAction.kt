/*
 * Callback that deletes each selected friend and each selected group chat through the view model,
 * then calls clearSelection on the same three states.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.ui.ChatsViewModel

internal class DeleteSelectedItemsAction(
    private val chatsViewModel: ChatsViewModel,
    private val selectedFriendIds: MutableState<List<String>>,
    private val selectedGroupChatIds: MutableState<List<String>>,
    private val isSelectionMode: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        selectedFriendIds.value.forEach { id -> chatsViewModel.deleteFriend(id) }
        selectedGroupChatIds.value.forEach { id -> chatsViewModel.deleteGroupChat(id) }
        // Runs only after both loops have read the current id lists, so every selected id reaches
        // the view model first.
        clearSelection(selectedFriendIds, selectedGroupChatIds, isSelectionMode)
    }
}
