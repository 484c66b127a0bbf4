/*
 * Draws a card for one friend and keeps a local flag that opens a long-press menu anchored in the
 * same Box. The card's row holds the avatar, a name line with an optional muted icon, a one-line
 * preview of the last message, and the trailing time and unread count from ChatListItemTrailing.
 * Each menu item clears the flag before it calls its callback, so the menu is closed whichever
 * action runs.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.Message

/**
 * One friend row: a tap opens the chat, a tap on the avatar the profile, and a long press a menu
 * with profile, edit and delete.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun FriendListItem(
    friend: Friend,
    lastMessage: Message?,
    languageCode: String,
    unreadCount: Int,
    onOpen: () -> Unit,
    onOpenProfile: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    // The menu starts closed. Because this uses remember rather than rememberSaveable, the flag
    // resets when the row leaves composition.
    val showMenu = remember { mutableStateOf(false) }
    // The Box holds both the card and the DropdownMenu, so the menu is anchored to the card.
    Box {
        // A tap calls onOpen. A long press only sets the flag, which makes the DropdownMenu below
        // appear.
        Card(
            shape = IosCardShape,
            colors = CardDefaults.cardColors(containerColor = appCardBackground),
            modifier = Modifier.fillMaxWidth().combinedClickable(onClick = onOpen, onLongClick = { showMenu.value = true })
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The avatar has its own clickable, so a tap on it opens the profile instead of
                // the card's onOpen.
                AvatarImage(avatar = friend.avatar, fallbackText = friend.name, modifier = Modifier.size(50.dp).clickable(onClick = onOpenProfile))
                // The weight gives this column the width left over after the avatar and the
                // trailing part.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // With fill = false, a long name shrinks and ends in an ellipsis so the
                        // mute icon stays visible. A short name does not push the icon to the far
                        // end.
                        Text(friend.name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
                        // The mute icon appears only for muted friends and has no content
                        // description.
                        if (friend.isMuted) {
                            Icon(Icons.Default.NotificationsOff, contentDescription = null, tint = appMutedText, modifier = Modifier.size(14.dp))
                        }
                    }
                    // The preview picks one of three texts. With no message it shows noMessages.
                    // With blank text and an image it shows imagePlaceholder. Otherwise it shows
                    // the content, which can be an empty line when the message has neither text
                    // nor image.
                    Text(
                        text = when {
                            lastMessage == null -> uiText("noMessages")
                            lastMessage.content.isBlank() && lastMessage.imageData != null -> uiText("imagePlaceholder")
                            else -> lastMessage.content
                        },
                        color = appMutedText,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // The timestamp is null when there is no last message.
                ChatListItemTrailing(lastMessage?.timestamp, languageCode, unreadCount)
            }
        }
        // A tap outside the menu clears the flag and closes it.
        DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
            DropdownMenuItem(text = { Text(uiText("viewProfile")) }, onClick = { showMenu.value = false; onOpenProfile() }, leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) })
            DropdownMenuItem(text = { Text(uiText("editFriend")) }, onClick = { showMenu.value = false; onEdit() }, leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) })
            DropdownMenuItem(text = { Text(uiText("delete")) }, onClick = { showMenu.value = false; onDelete() }, leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) })
        }
    }
}
