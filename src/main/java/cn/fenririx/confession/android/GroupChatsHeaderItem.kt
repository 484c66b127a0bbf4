/*
 * Renders the group chat section header with a localized title and no count. It reflects the
 * shared collapsed flag and offers mark-all-read only when groupUnreadCount is positive.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import cn.fenririx.confession.android.data.GroupChat
import cn.fenririx.confession.android.ui.ChatsViewModel

internal class GroupChatsHeaderItem(
    private val groupUnreadCount: Int,
    private val groupChatsCollapsed: MutableState<Boolean>,
    private val displayedGroupChats: List<GroupChat>,
    private val viewModel: ChatsViewModel
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The toggle is remembered with the state object as its key, so it is rebuilt only when a
        // different MutableState arrives. GroupReadAction covers only the displayed group chats.
        FriendsListSectionHeader(
            title = uiText("groupChat"),
            count = null,
            unreadCount = groupUnreadCount,
            collapsed = groupChatsCollapsed.value,
            onToggleCollapsed = remember(groupChatsCollapsed) { GroupChatsToggle(groupChatsCollapsed) },
            onMarkAllRead = if (groupUnreadCount > 0) GroupReadAction(displayedGroupChats, viewModel) else null
        )
    }
}
