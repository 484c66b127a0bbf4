/*
 * Shows the friend groups in a list under a top bar with a back button and an add button, with two
 * dialogs that overlay the list. Groups and friends are collected from ChatsViewModel as state, so
 * changes there recompose the screen. Remembered holders keep the UI state: the inline rename, the
 * group waiting for deletion, whether the add dialog is open, and its text. Setting a holder opens
 * its dialog, and that dialog's buttons reset it. Only the delete dialog's confirm button reaches
 * the view model directly.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.ui.ChatsViewModel

/**
 * The friend groups: rename inline (groupItemContent), delete after a confirm dialog, add one in a
 * dialog saved through SaveGroupAction (a blank name is not saved).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun GroupManagementScreen(chatsViewModel: ChatsViewModel, onBack: () -> Unit) {
    // Collected as Compose state, so renames, additions and deletions made through the view model
    // show up in the list without any local copy.
    val groups = chatsViewModel.groups.collectAsState()
    // Read only by the delete dialog, to count the friends who belong to the group being deleted.
    val friends = chatsViewModel.friends.collectAsState()
    // Text of the rename in progress. It is handed to the list content together with editingGroup.
    val editingName = remember { mutableStateOf("") }
    val editingGroup = remember { EditingGroupState() }
    // Holds the name of the group to delete. A non-null value opens the confirm dialog below, and
    // every way out of that dialog sets it back to null.
    val groupToDelete = remember { GroupToDeleteState() }
    // Boolean holder that ShowAddGroupAction sets from the top bar. It opens the add dialog, and
    // cancelling clears it.
    val showAddGroup = remember { ShowAddGroupInitializer() }
    // Text typed into the add dialog. SaveGroupAction reads it.
    val newGroupName = remember { NewGroupNameInitializer() }
    // SaveGroupAction also selects the saved group for the friend editor; nothing here reads it.
    val savedGroup = remember { mutableStateOf("") }
    // The list items come from GroupManagementListContent. The inset padding keeps the first item
    // clear of the app bar.
    Scaffold(
        containerColor = appBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(uiText("groupManagement")) },
                navigationIcon = { Row(content = groupManagementNavigationIcon(onBack)) },
                actions = {
                    IconButton(onClick = ShowAddGroupAction(showAddGroup)) { Icon(Icons.Default.Add, contentDescription = uiText("addGroup")) }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = GroupManagementListContent(groups, editingName, editingGroup, groupToDelete, chatsViewModel)
        )
    }
    // Drawn after the Scaffold, so the dialog appears above the list whenever the flag is true.
    if (showAddGroup.value) {
        // Shared by the dismiss request and the Cancel button. It clears the text as well as the
        // flag, so reopening the dialog starts from an empty field.
        val cancel = { newGroupName.value = ""; showAddGroup.value = false }
        AlertDialog(
            onDismissRequest = cancel,
            title = { Text(uiText("addGroup")) },
            text = { OutlinedTextField(value = newGroupName.value, onValueChange = NewGroupNameChange(newGroupName), placeholder = { Text(uiText("groupName")) }, singleLine = true) },
            confirmButton = { TextButton(onClick = SaveGroupAction(chatsViewModel, newGroupName, savedGroup, showAddGroup)) { Text(uiText("add")) } },
            dismissButton = { TextButton(onClick = cancel) { Text(uiText("cancel")) } }
        )
    }
    // The warning counts friends whose group equals this name. For example, three friends in the
    // group give the count 3. Confirm calls deleteGroup and then clears the holder; cancel only
    // clears it.
    groupToDelete.value?.let { name ->
        AlertDialog(
            onDismissRequest = { groupToDelete.value = null },
            title = { Text(uiText("confirmDelete")) },
            text = { Text(uiText("deleteGroupWarning", name, friends.value.count { it.group == name })) },
            confirmButton = {
                TextButton(onClick = {
                    chatsViewModel.deleteGroup(name)
                    groupToDelete.value = null
                }) { Text(uiText("delete")) }
            },
            dismissButton = { TextButton(onClick = { groupToDelete.value = null }) { Text(uiText("cancel")) } }
        )
    }
}
