package cn.fenririx.confession.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.GroupChat

/**
 * Up to four members' avatars in a two-by-two grid; with no members, the group's own letter avatar.
 */
@Composable
internal fun GroupAvatar(group: GroupChat, modifier: Modifier = Modifier, friends: List<Friend>) {
    if (friends.isEmpty()) {
        AvatarImage(avatar = null, fallbackText = group.name, modifier = modifier)
        return
    }
    Column(modifier.clip(CircleShape).background(LocalConfessionColors.current.avatarBackground).padding(2.dp)) {
        friends.take(4).chunked(2).forEach { row ->
            Row(Modifier.weight(1f).fillMaxWidth()) {
                row.forEach { friend ->
                    AvatarImage(avatar = friend.avatar, fallbackText = friend.name, modifier = Modifier.weight(1f).fillMaxHeight().padding(1.dp))
                }
            }
        }
    }
}
