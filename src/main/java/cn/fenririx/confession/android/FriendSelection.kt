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
import cn.fenririx.confession.android.data.Friend

/**
 * In selection mode a check toggles the friend's id; otherwise the friend's avatar.
 */
@Composable
internal fun FriendSelection(friend: Friend, isSelected: Boolean, isSelectionMode: MutableState<Boolean>, selectedFriendIds: MutableState<List<String>>) {
    if (isSelectionMode.value) {
        IconButton(onClick = { selectedFriendIds.value = if (isSelected) selectedFriendIds.value - friend.id else selectedFriendIds.value + friend.id }) {
            Icon(if (isSelected) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked, contentDescription = uiText("select"), tint = if (isSelected) IosBlue else appMutedText)
        }
    } else {
        AvatarImage(avatar = friend.avatar, fallbackText = friend.name, modifier = Modifier.size(40.dp))
    }
}
