package cn.fenririx.confession.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.GroupChat

/**
 * Outside selection mode, marks the group chat for the confirm dialog; deletes nothing itself.
 */
@Composable
internal fun GroupChatDelete(chat: GroupChat, isSelectionMode: MutableState<Boolean>, groupChatToDeleteId: MutableState<String?>) {
    if (!isSelectionMode.value) {
        IconButton(onClick = { groupChatToDeleteId.value = chat.id }) {
            Icon(Icons.Default.Delete, contentDescription = uiText("delete"))
        }
    }
}
