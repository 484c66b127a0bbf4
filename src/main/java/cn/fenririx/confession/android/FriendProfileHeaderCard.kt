/*
 * Lays out the profile head card with the avatar, the name and a group row. The card owns only the
 * group menu's open flag. Name editing is controlled by the caller: isEditingName chooses between
 * the edit and display rows, editingName supplies the text, and every change or decision goes back
 * out through callbacks. Nothing here changes the friend directly; each action only calls one of
 * the callbacks passed in.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Friend

/**
 * The profile's head: the avatar (a tap asks for the avatar options), the name with its inline
 * edit, and the group, chosen from a menu of the groups, none, or a new one.
 */
@Composable
internal fun FriendProfileHeaderCard(
    friend: Friend,
    groupOptions: List<String>,
    isEditingName: Boolean,
    editingName: String,
    onNameChange: (String) -> Unit,
    onStartNameEdit: () -> Unit,
    onSaveNameEdit: () -> Unit,
    onCancelNameEdit: () -> Unit,
    onRequestAvatarOptions: () -> Unit,
    onUpdateFriend: () -> Unit,
    onSelectGroup: (String) -> Unit,
    onOpenAddGroup: () -> Unit
) {
    // The group menu starts closed and is reset whenever this card leaves composition.
    val showGroupMenu = remember { mutableStateOf(false) }
    Card(shape = IosCardShape, colors = CardDefaults.cardColors(containerColor = appCardBackground)) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // A tap only asks for avatar options through onRequestAvatarOptions. It does not
            // change the avatar itself.
            AvatarImage(avatar = friend.avatar, fallbackText = friend.name, modifier = Modifier.size(88.dp).clickable(onClick = onRequestAvatarOptions))
            // The caller decides which row is shown, so starting, saving and cancelling an edit
            // take effect only once the caller flips isEditingName.
            if (isEditingName) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Keystrokes go to onNameChange. The field shows whatever editingName the
                    // caller passes back.
                    IosTransparentTextField(value = editingName, onValueChange = onNameChange, placeholder = uiText("friendName"), modifier = Modifier.weight(1f))
                    // Cancel and Save only call their callbacks; the caller keeps or drops the
                    // edited name.
                    TextButton(onClick = onCancelNameEdit) { Text(uiText("cancel")) }
                    TextButton(onClick = onSaveNameEdit) { Text(uiText("save")) }
                }
            } else {
                // The whole name row, text and pencil icon together, starts the edit.
                Row(
                    modifier = Modifier.clickable(onClick = onStartNameEdit),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(friend.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
                    Icon(Icons.Default.Edit, contentDescription = uiText("edit"), tint = appMutedText, modifier = Modifier.size(18.dp))
                }
            }
            Box {
                // A null or blank group shows the noGroup label, so a group of "" reads the same
                // as no group. A tap on the row only opens the menu.
                IosFormRow(title = uiText("group"), value = friend.group?.takeIf { it.isNotBlank() } ?: uiText("noGroup"), onClick = { showGroupMenu.value = true })
                DropdownMenu(expanded = showGroupMenu.value, onDismissRequest = { showGroupMenu.value = false }) {
                    // The none entry closes the menu and calls onUpdateFriend. Clearing the group
                    // is left to the caller.
                    DropdownMenuItem(text = { Text(uiText("noGroup")) }, onClick = { showGroupMenu.value = false; onUpdateFriend() })
                    // Groups are listed in the order given, and each entry passes its own name to
                    // onSelectGroup.
                    groupOptions.forEach { group ->
                        DropdownMenuItem(text = { Text(group) }, onClick = { showGroupMenu.value = false; onSelectGroup(group) })
                    }
                    // The last entry closes this menu and calls onOpenAddGroup to start creating a
                    // new group.
                    DropdownMenuItem(text = { Text(uiText("addGroup")) }, onClick = { showGroupMenu.value = false; onOpenAddGroup() })
                }
            }
        }
    }
}
