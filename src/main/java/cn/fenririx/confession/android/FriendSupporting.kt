package cn.fenririx.confession.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.fenririx.confession.android.data.Friend

/**
 * The friend's group; a blank or missing one reads as ungrouped.
 */
@Composable
internal fun FriendSupporting(friend: Friend) {
    Text(friend.group?.takeIf { it.isNotBlank() } ?: uiText("noGroup"), color = appMutedText)
}
