package cn.fenririx.confession.android

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.GroupChat
import cn.fenririx.confession.android.data.GroupMessage

/**
 * One group chat row with the members' avatars, the last message with its sender and the unread
 * count.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun GroupListItem(
    group: GroupChat,
    participants: List<Friend>,
    lastMessage: GroupMessage?,
    languageCode: String,
    unreadCount: Int,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    Card(
        shape = IosCardShape,
        colors = CardDefaults.cardColors(containerColor = appCardBackground),
        modifier = Modifier.fillMaxWidth().combinedClickable(onClick = onClick, onLongClick = onLongClick)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            GroupAvatar(group = group, modifier = Modifier.size(50.dp), friends = participants)
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(group.name.ifBlank { uiText("unnamedGroupChat") }, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    text = when {
                        lastMessage == null -> uiText("noMessages")
                        lastMessage.content.isBlank() && lastMessage.imageData != null -> "${lastMessage.senderName}: ${uiText("imagePlaceholder")}"
                        else -> "${lastMessage.senderName}: ${lastMessage.content}"
                    },
                    color = appMutedText,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            ChatListItemTrailing(lastMessage?.timestamp, languageCode, unreadCount)
        }
    }
}
