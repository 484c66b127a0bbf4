/*
 * Builds the lazy-list rows for one group chat, one GroupChatBubble per message. It reads the
 * message, friend, selection and selection-mode states each time it is invoked. Tapping a bubble
 * hands the shared selection states to toggleGroupMessageSelection. A long press and a report go
 * to the view model, using the group id and, for reports, the group's name.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.GroupChat
import cn.fenririx.confession.android.data.GroupMessage
import cn.fenririx.confession.android.ui.ChatsViewModel

internal class GroupChatMessageItems(
    private val messages: State<List<GroupMessage>>,
    private val friends: State<List<Friend>>,
    private val selectedMessageIds: MutableState<List<String>>,
    private val isSelectionMode: MutableState<Boolean>,
    private val viewModel: ChatsViewModel,
    private val groupId: String,
    private val group: GroupChat
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The list is read once so the key lambda and the item content index the same snapshot,
        // even if the state is replaced later.
        val list = messages.value
        // Message ids act as item keys, so they must be unique within the list; a null contentType
        // puts every row in a single type.
        scope.items(list.size, key = { index -> list[index].id }, contentType = { null }) { index ->
            val message = list[index]
            // A long press calls deleteGroupMessage directly, with no confirmation step in this
            // code.
            GroupChatBubble(
                message = message, friends = friends.value,
                isSelected = selectedMessageIds.value.contains(message.id),
                isSelectionMode = isSelectionMode.value,
                onToggleSelection = { toggleGroupMessageSelection(selectedMessageIds, isSelectionMode, message.id) },
                onLongPress = { viewModel.deleteGroupMessage(groupId, message.id) },
                // Only messages not sent by the user can be reported
                onReport = if (!message.isUser) {
                    { viewModel.reportAiContent("group_message", message.id, message.content, group.name) }
                } else null
            )
        }
    }
}
