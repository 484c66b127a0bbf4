package cn.fenririx.confession.android

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.Message

/**
 * One direct message. In selection mode a tap toggles it; otherwise a long press opens copy,
 * select, delete and, when onReport is given, report.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ChatBubble(
    message: Message,
    isUser: Boolean,
    friend: Friend,
    isSelected: Boolean,
    isSelectionMode: Boolean,
    onSelect: () -> Unit,
    onDelete: () -> Unit,
    onAvatarClick: () -> Unit,
    onReport: (() -> Unit)?
) {
    val showMessageActions = remember { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp, if (isUser) Alignment.End else Alignment.Start),
        verticalAlignment = Alignment.Top
    ) {
        if (isSelectionMode) {
            Icon(
                if (isSelected) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
                contentDescription = null,
                tint = if (isSelected) IosBlue else appMutedText,
                modifier = Modifier.clickable(onClick = onSelect)
            )
        }
        if (!isUser) {
            AvatarImage(avatar = friend.avatar, fallbackText = friend.name, modifier = Modifier.size(36.dp).clickable(onClick = onAvatarClick))
        }
        Box {
            Column(
                Modifier.widthIn(max = 260.dp).clip(RoundedCornerShape(16.dp))
                    .background(if (isUser) IosBlue else appCardBackground)
                    .combinedClickable(
                        onClick = { if (isSelectionMode) onSelect() },
                        onLongClick = { if (isSelectionMode) onSelect() else showMessageActions.value = true }
                    )
                    .padding(10.dp)
            ) {
                message.imageData?.let { ByteImage(bytes = it, modifier = Modifier.widthIn(max = 200.dp).clip(RoundedCornerShape(8.dp))) }
                if (message.content.isNotEmpty()) {
                    Text(message.content, color = if (isUser) Color.White else Color.Unspecified)
                }
            }
            DropdownMenu(expanded = showMessageActions.value, onDismissRequest = { showMessageActions.value = false }) {
                DropdownMenuItem(text = { Text(uiText("copy")) }, onClick = CopyMessageAction(clipboard, message, showMessageActions), leadingIcon = { Icon(Icons.Default.ContentCopy, contentDescription = null) })
                DropdownMenuItem(text = { Text(uiText("select")) }, onClick = SelectAndHideAction(onSelect, showMessageActions), leadingIcon = { Icon(Icons.Default.CheckCircle, contentDescription = null) })
                DropdownMenuItem(text = { Text(uiText("delete")) }, onClick = DeleteAndHideAction(onDelete, showMessageActions), leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) })
                if (onReport != null) {
                    DropdownMenuItem(text = { Text(uiText("reportAiContent")) }, onClick = ReportAndHideAction(onReport, showMessageActions), leadingIcon = { Icon(Icons.Outlined.Flag, contentDescription = null) })
                }
            }
        }
    }
}
