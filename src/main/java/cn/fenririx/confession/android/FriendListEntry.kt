/*
 * Renders one friend row in a lazy list. It takes the latest message and unread count from that
 * friend's direct messages. The open, profile, edit and delete callbacks are each bound to that
 * friend.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.Message

internal class FriendListEntry(
    private val friend: Friend,
    private val directMessagesByFriend: Map<String, List<Message>>,
    private val languageCode: String,
    private val onOpenFriend: (String) -> Unit,
    private val onOpenFriendProfile: (String) -> Unit,
    private val onEditFriend: (String) -> Unit,
    private val friendToDeleteId: MutableState<String?>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // A friend with no entry in the map gets an empty list, so unreadCountForDirect receives
        // no messages.
        val messages = directMessagesByFriend[friend.id].orEmpty()
        // maxByOrNull picks the message with the largest timestamp and gives null for an empty
        // list, so a friend with no messages has no last message.
        FriendListItem(
            friend = friend,
            lastMessage = messages.maxByOrNull { it.timestamp },
            languageCode = languageCode,
            unreadCount = unreadCountForDirect(friend, messages),
            onOpen = FriendOpenAction(onOpenFriend, friend),
            onOpenProfile = FriendProfileAction(onOpenFriendProfile, friend),
            onEdit = FriendEditAction(onEditFriend, friend),
            onDelete = FriendDeleteRequest(friend, friendToDeleteId)
        )
    }
}
