/*
 * Renders one group chat row in a lazy list, showing its participants from the friend list, its
 * latest message and its unread count. The row reads the friend list state and the per-chat
 * message map. A click passes the group's id to onOpenGroup, and a long click writes that id into
 * the shared groupChatToDeleteId state.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.GroupChat
import cn.fenririx.confession.android.data.GroupMessage

internal class ChatsTabGroupItem(
    private val group: GroupChat,
    private val groupMessagesByChat: Map<String, List<GroupMessage>>,
    private val languageCode: String,
    private val friends: State<List<Friend>>,
    private val onOpenGroup: (String) -> Unit,
    private val groupChatToDeleteId: MutableState<String?>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Reading friends.value here recomposes the row whenever the friend list changes.
        // Members who are not in the friend list get no participant entry.
        val participants = friends.value.filter { group.memberIds.contains(it.id) }
        // Picks the newest message by timestamp; this is null when the map has no entry for this
        // group or its list is empty.
        val lastMsg = groupMessagesByChat[group.id]?.maxByOrNull { it.timestamp }
        // A group missing from the map is handed an empty list rather than null.
        val unreadInGroup = groupMessagesByChat[group.id] ?: emptyList()
        val unread = unreadCountForGroup(group, unreadInGroup)
            GroupListItem(
                group = group,
                participants = participants,
                lastMessage = lastMsg,
                languageCode = languageCode,
                unreadCount = unread,
                onClick = {
                    onOpenGroup(group.id)
                },
                onLongClick = {
                    groupChatToDeleteId.value = group.id
                }
            )
    }
}
