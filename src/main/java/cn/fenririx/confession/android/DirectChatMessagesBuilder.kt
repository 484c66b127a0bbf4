/*
 * Builds a direct chat's message list as lazy-list content by reading the current messages and
 * rendering a ChatBubble for each one. Each bubble is wired to the shared selection states, the
 * chat view model and the profile callback. The selected ids and the selection mode are
 * MutableStates shared by every row, so changing them affects all rows together.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.Message
import cn.fenririx.confession.android.ui.ChatsViewModel

/**
 * Renders one lazy-list row per message; selection, delete and report callbacks are built per row.
 */
internal class DirectChatMessagesBuilder(
    private val messages: State<List<Message>>,
    private val friend: Friend,
    private val onOpenProfile: () -> Unit,
    private val selectedMessageIds: MutableState<List<String>>,
    private val isSelectionMode: MutableState<Boolean>,
    private val viewModel: ChatsViewModel,
    private val friendId: String
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // The list is read once per call, so a new messages value rebuilds the whole set of rows.
        val list = messages.value
        // Rows are keyed by message id, so ids must be unique within the list. The lazy list
        // rejects duplicate keys, and the key keeps each row's state with its message when items
        // shift. Report is offered only for messages that are not the user's own; for the user's
        // own messages it is null.
        lazyListScope.items(
            items = list,
            key = { it.id }
        ) { message ->
            ChatBubble(
                message = message,
                isUser = message.isUser,
                friend = friend,
                isSelected = selectedMessageIds.value.contains(message.id),
                isSelectionMode = isSelectionMode.value,
                onSelect = DirectChatToggleMessageAction(message, selectedMessageIds, isSelectionMode),
                onDelete = DirectChatDeleteMessageAction(viewModel, friendId, message),
                onAvatarClick = onOpenProfile,
                onReport = if (!message.isUser) DirectChatReportMessageAction(viewModel, message, friend) else null
            )
        }
    }
}
