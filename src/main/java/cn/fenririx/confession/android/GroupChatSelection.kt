package cn.fenririx.confession.android

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.GroupChat

/**
 * In selection mode a check toggles the group chat's id; otherwise the group's letter avatar.
 */
@Composable
internal fun GroupChatSelection(chat: GroupChat, isSelected: Boolean, isSelectionMode: MutableState<Boolean>, selectedGroupChatIds: MutableState<List<String>>) {
    if (isSelectionMode.value) {
        IconButton(onClick = { selectedGroupChatIds.value = if (isSelected) selectedGroupChatIds.value - chat.id else selectedGroupChatIds.value + chat.id }) {
            Icon(if (isSelected) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked, contentDescription = uiText("select"), tint = if (isSelected) IosBlue else appMutedText)
        }
    } else {
        AvatarImage(avatar = null, fallbackText = chat.name, modifier = Modifier.size(40.dp))
    }
}
