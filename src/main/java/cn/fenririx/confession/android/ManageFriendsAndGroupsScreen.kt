/*
 * Lists group chats and friends from ChatsViewModel and lets the user delete them or move friends
 * between groups. isSelectionMode switches the top bar. Normal mode shows a back button and an
 * overflow menu; selection mode shows a count, a cancel button, and actions that work on the
 * selected ids. The selection is kept as two id lists, one per kind, which the list content
 * receives together with the mode flag. Single deletions go through friendToDeleteId or
 * groupChatToDeleteId, and each opens its own confirm dialog. The move dialog lets the user pick a
 * group or none.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.ui.ChatsViewModel

/**
 * Group chats and friends in one list (FriendsAndGroupsLazyListContent): delete one after a
 * confirm dialog, or select several to delete them or move the friends to a group.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ManageFriendsAndGroupsScreen(viewModel: ChatsViewModel, onBackClick: () -> Unit, onNavigateToGroupManagement: () -> Unit) {
    // Collected as state so the list and the dialogs' name lookups follow the view model.
    val groupChats = viewModel.groupChats.collectAsState()
    val friends = viewModel.friends.collectAsState()
    // Read only by the move dialog, for its group rows.
    val groups = viewModel.groups.collectAsState()
    // Handed to the overflow menu content and to the list content. The cancel, delete and move
    // paths turn it off.
    val isSelectionMode = remember { mutableStateOf(false) }
    // Friend ids and group chat ids are kept apart, because only friends can be moved. The title
    // shows their combined size: two friends and one chat give 3.
    val selectedFriendIds = remember { mutableStateOf(emptyList<String>()) }
    val selectedGroupChatIds = remember { mutableStateOf(emptyList<String>()) }
    // A non-null id opens the matching confirm dialog below. The list content receives both
    // holders so it can set them.
    val groupChatToDeleteId = remember { mutableStateOf<String?>(null) }
    val friendToDeleteId = remember { mutableStateOf<String?>(null) }
    // Whether the overflow dropdown is expanded.
    val showManageActionsMenu = remember { mutableStateOf(false) }
    // Whether the move-to-group dialog is shown.
    val showAddToGroup = remember { mutableStateOf(false) }
    Scaffold(
        containerColor = appBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        if (isSelectionMode.value) uiText("selectedItems", selectedFriendIds.value.size + selectedGroupChatIds.value.size)
                        else uiText("manageFriendsAndGroups"),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
                navigationIcon = {
                    if (isSelectionMode.value) {
                        // Clears both id lists and leaves selection mode.
                        TextButton(onClick = ClearSelectionAction(selectedFriendIds, selectedGroupChatIds, isSelectionMode)) { Text(uiText("cancel")) }
                    } else {
                        // The helper returns a composable lambda, which is invoked here at once.
                        ManageFriendsBackButton(onBackClick)()
                    }
                },
                actions = {
                    if (isSelectionMode.value) {
                        // Enabled only while at least one friend is selected, so selecting only
                        // group chats leaves the move action off.
                        TextButton(onClick = ShowAddToGroupAction(showAddToGroup), enabled = selectedFriendIds.value.isNotEmpty()) { Text(uiText("addToGroup")) }
                        // Receives both id lists, so friends and group chats are deleted together,
                        // along with the mode flag.
                        IconButton(onClick = DeleteSelectedItemsAction(viewModel, selectedFriendIds, selectedGroupChatIds, isSelectionMode)) {
                            Icon(Icons.Default.Delete, contentDescription = uiText("delete"))
                        }
                    } else {
                        // The Box anchors the dropdown to the icon button.
                        Box {
                            IconButton(onClick = OpenManageActionsMenuAction(showManageActionsMenu)) { Icon(Icons.Default.MoreVert, contentDescription = uiText("moreOptions")) }
                            // The menu content lambda is invoked with the dropdown's own
                            // ColumnScope.
                            DropdownMenu(
                                expanded = showManageActionsMenu.value,
                                onDismissRequest = CloseManageActionsMenuAction(showManageActionsMenu),
                                content = { ManageActionsMenuContent(showManageActionsMenu, onNavigateToGroupManagement, isSelectionMode)(this) }
                            )
                        }
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = FriendsAndGroupsLazyListContent(groupChats, selectedGroupChatIds, isSelectionMode, friends, groupChatToDeleteId, selectedFriendIds, friendToDeleteId)
        )
    }
    // moveTo reads selectedFriendIds before clearSelection empties it; swapping those steps would
    // pass an empty list to moveFriendsToGroup.
    if (showAddToGroup.value) {
        // Ungrouped moves the friends out of every group (a null group name).
        val moveTo = { group: String? ->
            viewModel.moveFriendsToGroup(selectedFriendIds.value, group)
            showAddToGroup.value = false
            clearSelection(selectedFriendIds, selectedGroupChatIds, isSelectionMode)
        }
        // There is no confirm button, because tapping a group row is itself the choice; Cancel
        // only closes the dialog and keeps the selection.
        AlertDialog(
            onDismissRequest = { showAddToGroup.value = false },
            title = { Text(uiText("moveFriendsToGroup", selectedFriendIds.value.size)) },
            text = {
                Column {
                    // One row for each group name, in the order the view model gives.
                    groups.value.forEach { group -> IosFormRow(title = group, onClick = { moveTo(group) }) }
                    // Always shown after the groups, even when there are none.
                    IosFormRow(title = uiText("noGroup"), onClick = { moveTo(null) })
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showAddToGroup.value = false }) { Text(uiText("cancel")) } }
        )
    }
    // The chat's name is looked up by id for the message; if the chat is no longer in the list,
    // the name is empty. Confirm deletes the chat and then clears the id, while cancel and dismiss
    // only clear it.
    groupChatToDeleteId.value?.let { id ->
        AlertDialog(
            onDismissRequest = { groupChatToDeleteId.value = null },
            title = { Text(uiText("confirmDelete")) },
            text = { Text(uiText("confirmDeleteGroupChat", groupChats.value.firstOrNull { it.id == id }?.name.orEmpty())) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteGroupChat(id)
                    groupChatToDeleteId.value = null
                }) { Text(uiText("delete")) }
            },
            dismissButton = { TextButton(onClick = { groupChatToDeleteId.value = null }) { Text(uiText("cancel")) } }
        )
    }
    // Same flow for a friend: the name comes from the current friends list, or is empty if the id
    // is not found.
    friendToDeleteId.value?.let { id ->
        AlertDialog(
            onDismissRequest = { friendToDeleteId.value = null },
            title = { Text(uiText("confirmDelete")) },
            text = { Text(uiText("confirmDeleteFriend", friends.value.firstOrNull { it.id == id }?.name.orEmpty())) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteFriend(id)
                    friendToDeleteId.value = null
                }) { Text(uiText("delete")) }
            },
            dismissButton = { TextButton(onClick = { friendToDeleteId.value = null }) { Text(uiText("cancel")) } }
        )
    }
}
