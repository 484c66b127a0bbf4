/*
 * Renders the header for one friend group section. It shows the friend count in parentheses, the
 * unread count and the collapsed state, and wires the collapse toggle and mark-all-read actions.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.ui.ChatsViewModel

internal class FriendSectionHeaderItem(
    private val section: FriendGroupSection,
    private val unreadCount: Int,
    private val isCollapsed: Boolean,
    private val collapsedGroupKeys: MutableState<List<String>>,
    private val viewModel: ChatsViewModel
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Mark-all-read is passed only when unreadCount is positive. For example, unreadCount 0
        // gives null, and a count of 3 friends shows "(3)".
        FriendsListSectionHeader(
            title = section.title,
            count = "(${section.friends.size})",
            unreadCount = unreadCount,
            collapsed = isCollapsed,
            onToggleCollapsed = { toggleFriendGroupAction(collapsedGroupKeys, section) },
            onMarkAllRead = if (unreadCount > 0) FriendSectionMarkAllRead(section, viewModel) else null
        )
    }
}
