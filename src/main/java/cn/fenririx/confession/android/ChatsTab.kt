/*
 * Builds the chats tab from four view model flows: friends, group chats, and every direct and
 * group message. The messages are grouped by friend or chat id once per emission. A non-empty
 * trimmed query turns the list into search hits. Otherwise it shows a collapsible group chats
 * section and one collapsible section per friend group. A long press only stores an id, and the
 * matching confirm dialog below calls the delete on the view model.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.ui.ChatsViewModel

/**
 * The chats tab: a search field over friends, group chats and their messages; without a query, the
 * group chats section and the friends in collapsible sections by group. A long press only marks a
 * friend or group chat; it is deleted after the confirmation below.
 */
@Composable
internal fun ChatsTab(
    vm: ChatsViewModel,
    onOpenConversation: (String) -> Unit,
    onOpenGroupConversation: (String) -> Unit,
    onOpenFriendProfile: (String) -> Unit,
    onEditFriend: (String) -> Unit,
    onJumpToMessage: (String, String) -> Unit,
    onJumpToGroupMessage: (String, String) -> Unit,
) {
    // friends is kept as a State rather than delegated, because it is passed whole to the group
    // item builders, which read it later.
    val friends = vm.friends.collectAsState()
    val groupChats by vm.groupChats.collectAsState()
    val allDirectMessages by vm.allDirectMessages.collectAsState()
    val allGroupMessages by vm.allGroupMessages.collectAsState()
    val languageCode = LocalAppLanguage.current
    val searchText = remember { mutableStateOf("") }
    // The collapsed keys, the collapsed flag and the delete targets use plain remember, so they
    // reset when the activity is recreated.
    val collapsedGroupKeys = remember { ChatsTabCollapsedGroupKeys() }
    val groupChatsCollapsed = remember { mutableStateOf(false) }
    val friendToDeleteId = remember { ChatsTabFriendToDeleteId() }
    val groupChatToDeleteId = remember { mutableStateOf<String?>(null) }
    // The grouping is keyed on the list instance, so it is recomputed only when the flow emits a
    // new list, not on every keystroke.
    val directMessagesByFriend = remember(allDirectMessages) { allDirectMessages.groupBy { it.friendId } }
    val groupMessagesByChat = remember(allGroupMessages) { allGroupMessages.groupBy { it.groupChatId } }
    // noGroupTitle is read here in composable scope, because the groupBy and map lambdas below
    // cannot call uiText.
    val noGroupTitle = uiText("noGroup")
    // Friends with no group share the "" key; the others are keyed and titled by their group.
    val sections = friends.value.groupBy { it.group?.takeIf(String::isNotBlank).orEmpty() }
        .map { (group, members) -> FriendGroupSection(group, group.ifEmpty { noGroupTitle }, members) }
    // Trimmed like the chat search, so a query of only spaces shows the normal list.
    val query = searchText.value.trim()
    // For each friend, in list order, a name match adds one hit with no message id or time,
    // previewing the newest message (or "" when there are none). Then every matching message is
    // added. For example, the query "an" against friend "Anna" with a message "and then" gives two
    // hits: the name hit first, then the message hit.
    val friendHits = if (query.isEmpty()) emptyList() else friends.value.flatMap { friend ->
        val messages = directMessagesByFriend[friend.id].orEmpty()
        val nameHit = if (friend.name.contains(query, ignoreCase = true)) {
            listOf(FriendSearchHit(friend, null, messages.maxByOrNull { it.timestamp }?.content.orEmpty(), null))
        } else emptyList()
        nameHit + messages.filter { it.content.contains(query, ignoreCase = true) }
            .map { FriendSearchHit(friend, it.id, it.content, it.timestamp) }
    }
    // This works like the friend hits, over group chats and their messages, so one chat can also
    // give both a name hit and message hits.
    val groupHits = if (query.isEmpty()) emptyList() else groupChats.flatMap { group ->
        val messages = groupMessagesByChat[group.id].orEmpty()
        val nameHit = if (group.name.contains(query, ignoreCase = true)) {
            listOf(GroupSearchHit(group, null, messages.maxByOrNull { it.timestamp }?.content.orEmpty(), null))
        } else emptyList()
        nameHit + messages.filter { it.content.contains(query, ignoreCase = true) }
            .map { GroupSearchHit(group, it.id, it.content, it.timestamp) }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        chatsTabSearchItem(searchText)
        if (query.isNotEmpty()) {
            // The no-results card appears only when neither friends nor group chats matched.
            if (friendHits.isEmpty() && groupHits.isEmpty()) {
                item { EmptyStateCard(title = uiText("searchResults"), message = uiText("noSearchResults")) }
            } else {
                // The summary counts hits, not distinct friends, so one friend matched by name and
                // two messages adds three.
                item { SectionBanner(title = uiText("searchResults"), subtitle = uiText("searchResultsSummary", friendHits.size, groupHits.size)) }
                val friendItem = FriendSearchItem(friendHits, query, languageCode, onJumpToMessage, onOpenConversation)
                // Hits are addressed by index, with the keys and content types built from the same
                // list, so the item lambda and the keys stay in step.
                items(friendHits.size, key = FriendSearchItemKey(FriendSearchKey, friendHits), contentType = FriendSearchItemType(FriendSearchNullType, friendHits)) { friendItem(this, it) }
                val groupItem = ChatsTabGroupSearchItem(groupHits, query, languageCode, friends, onJumpToGroupMessage, onOpenGroupConversation)
                items(groupHits.size, key = GroupSearchItemKey(GroupSearchKey, groupHits), contentType = GroupSearchItemType(GroupSearchNullType, groupHits)) { groupItem(this, it) }
            }
        } else {
            // The whole group chats section, header included, is left out when there are no group
            // chats.
            if (groupChats.isNotEmpty()) {
                // The unread total is computed from all group chats, even when the section is
                // collapsed, so the header still shows it.
                val groupUnreadCount = groupChats.sumOf { unreadCountForGroup(it, groupMessagesByChat[it.id].orEmpty()) }
                item(key = "group-chats-header") { GroupChatsHeaderItem(groupUnreadCount, groupChatsCollapsed, groupChats, vm)(this) }
                // Collapsing hides only the rows; the header stays so the section can be expanded
                // again.
                if (!groupChatsCollapsed.value) {
                    items(groupChats, key = { "group-${it.id}" }) { group ->
                        ChatsTabGroupItem(group, groupMessagesByChat, languageCode, friends, onOpenGroupConversation, groupChatToDeleteId)(this)
                    }
                }
            }
            // With no friends, sections is also empty, so this card is the only thing below the
            // group chats.
            if (friends.value.isEmpty()) {
                item { EmptyStateCard(title = uiText("noFriends"), message = uiText("noFriendsAddFirst")) }
            }
            // Sections follow groupBy order, which is the order in which each group first appears
            // in the friend list.
            sections.forEach { section ->
                val unreadCount = section.friends.sumOf { unreadCountForDirect(it, directMessagesByFriend[it.id].orEmpty()) }
                // collapsedGroupKeys.value is read while the list content is built, so toggling a
                // key rebuilds the list.
                val isCollapsed = section.key in collapsedGroupKeys.value
                // The prefixes "section-", "friend-" and "group-" keep keys of different kinds
                // distinct, since a LazyColumn rejects duplicate keys. The no-group section's key
                // is "section-".
                item(key = "section-${section.key}") { FriendSectionHeaderItem(section, unreadCount, isCollapsed, collapsedGroupKeys, vm)(this) }
                if (!isCollapsed) {
                    items(section.friends, key = { "friend-${it.id}" }) { friend ->
                        FriendListEntry(friend, directMessagesByFriend, languageCode, onOpenConversation, onOpenFriendProfile, onEditFriend, friendToDeleteId)(this)
                    }
                }
            }
        }
    }
    // The dialog shows only while the stored id matches a friend that is still listed. If that
    // friend disappears, the dialog goes away even though the id stays set.
    friends.value.firstOrNull { it.id == friendToDeleteId.value }?.let { friend ->
        ChatsTabDeleteDialog(uiText("confirmDeleteFriend", friend.name), { vm.deleteFriend(friend.id) }, { friendToDeleteId.value = null })
    }
    // The group dialog is separate from the friend dialog, so both could be composed at once if
    // both ids were set.
    groupChats.firstOrNull { it.id == groupChatToDeleteId.value }?.let { group ->
        ChatsTabDeleteDialog(uiText("confirmDeleteGroupChat", group.name), { vm.deleteGroupChat(group.id) }, { groupChatToDeleteId.value = null })
    }
}

/**
 * Asks before a delete; either button closes the dialog.
 */
@Composable
private fun ChatsTabDeleteDialog(message: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Confirming runs onConfirm and then onDismiss, so the caller's stored id is cleared after the
    // delete is requested.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(uiText("confirmDelete")) },
        text = { Text(message) },
        confirmButton = {
            TextButton(onClick = { onConfirm(); onDismiss() }) { Text(uiText("delete"), color = MaterialTheme.colorScheme.error) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(uiText("cancel")) } }
    )
}
