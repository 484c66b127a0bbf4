package cn.fenririx.confession.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.style.TextOverflow
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.GroupChat

/**
 * The names of the members still in the friend list.
 */
@Composable
internal fun GroupChatSupporting(chat: GroupChat, friends: State<List<Friend>>) {
    Text(friends.value.filter { it.id in chat.memberIds }.joinToString(", ") { it.name }, color = appMutedText, maxLines = 1, overflow = TextOverflow.Ellipsis)
}
