package cn.fenririx.confession.android

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.GroupMessage

/**
 * One group message: a tap toggles its selection, a long press calls onLongPress, and members'
 * messages carry a report button when onReport is given.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun GroupChatBubble(
    message: GroupMessage,
    friends: List<Friend>,
    isSelected: Boolean,
    isSelectionMode: Boolean,
    onToggleSelection: () -> Unit,
    onLongPress: () -> Unit,
    onReport: (() -> Unit)?
) {
    Row(
        modifier = Modifier.fillMaxWidth().combinedClickable(onClick = onToggleSelection, onLongClick = onLongPress),
        horizontalArrangement = Arrangement.spacedBy(8.dp, if (message.isUser) Alignment.End else Alignment.Start),
        verticalAlignment = Alignment.Top
    ) {
        if (isSelectionMode) {
            Icon(if (isSelected) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked, contentDescription = null, tint = if (isSelected) IosBlue else appMutedText)
        }
        // A sender no longer in the friend list keeps the letter placeholder of its stored name.
        if (!message.isUser) {
            AvatarImage(avatar = friends.firstOrNull { it.id == message.senderId }?.avatar, fallbackText = message.senderName, modifier = Modifier.size(36.dp))
        }
        // The bubble gives way, so a long reply leaves room for the report button.
        Column(Modifier.weight(1f, fill = false).widthIn(max = 260.dp), horizontalAlignment = if (message.isUser) Alignment.End else Alignment.Start) {
            if (!message.isUser) {
                Text(message.senderName, color = appMutedText, style = MaterialTheme.typography.labelSmall)
            }
            Column(Modifier.clip(RoundedCornerShape(16.dp)).background(if (message.isUser) IosBlue else appCardBackground).padding(10.dp)) {
                message.imageData?.let { ByteImage(bytes = it, modifier = Modifier.widthIn(max = 200.dp).clip(RoundedCornerShape(8.dp))) }
                if (message.content.isNotEmpty()) {
                    Text(message.content, color = if (message.isUser) Color.White else Color.Unspecified)
                }
            }
        }
        if (onReport != null) {
            IconButton(onClick = onReport, modifier = Modifier.size(28.dp)) {
                Icon(Icons.Outlined.Flag, contentDescription = uiText("reportAiContent"), tint = appMutedText, modifier = Modifier.size(16.dp))
            }
        }
    }
}
