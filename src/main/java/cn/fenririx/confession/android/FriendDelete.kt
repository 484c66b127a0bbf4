/*
 * Renders a per-friend delete button only while selection mode is off. Its click is a
 * FriendDeleteRequest built from the friend and the shared friendToDeleteId state, so the button
 * itself keeps no state.
 */
package cn.fenririx.confession.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Friend

/**
 * Outside selection mode, marks the friend for the confirm dialog (FriendDeleteRequest).
 */
@Composable
internal fun FriendDelete(friend: Friend, isSelectionMode: MutableState<Boolean>, friendToDeleteId: MutableState<String?>) {
    if (!isSelectionMode.value) {
        IconButton(onClick = FriendDeleteRequest(friend, friendToDeleteId)) {
            Icon(Icons.Default.Delete, contentDescription = uiText("delete"))
        }
    }
}
