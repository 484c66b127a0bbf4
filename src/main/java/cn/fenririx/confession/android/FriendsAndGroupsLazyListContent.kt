/*
 * Fills a lazy list with a group-chat section followed by a friend section, each opened by a
 * header item and then given either one placeholder item or one keyed card per entry. Every card
 * reads the shared selection, selection-mode and pending-delete states passed to the constructor.
 * The leading slot gets the selection state and the trailing slot gets the to-delete id state, so
 * taps in one row can change what other rows show. The order of the item calls in invoke is the
 * order the rows appear on screen.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ListItem
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.GroupChat

/**
 * Bundles the list sources and mutable UI states so the whole list body can be handed over as one
 * function value that takes a LazyListScope.
 */
internal class FriendsAndGroupsLazyListContent(
    private val groupChats: State<List<GroupChat>>,
    private val selectedGroupChatIds: MutableState<List<String>>,
    private val isSelectionMode: MutableState<Boolean>,
    private val friends: State<List<Friend>>,
    private val groupChatToDeleteId: MutableState<String?>,
    private val selectedFriendIds: MutableState<List<String>>,
    private val friendToDeleteId: MutableState<String?>,
) : (LazyListScope) -> Unit {
    /**
     * Each item or items call adds rows in sequence, so moving a block here reorders the screen.
     */
    override fun invoke(lazyColumn: LazyListScope) {
                lazyColumn.item {
                    ManageGroupChatsHeader()
                }

                // An empty list still adds one placeholder row, so the section under its header is
                // never blank.
                if (groupChats.value.isEmpty()) {
                    lazyColumn.item {
                        NoGroupChatsPlaceholder()
                    }
                } else {
                    // The list is read once so that the key and content lambdas index the same
                    // snapshot; for example, with three chats, index 2 always resolves to the same
                    // chat in both lambdas.
                    val list = groupChats.value
                    // Keys are the raw ids, and lazy-list keys must be unique across the whole
                    // list, including the friend rows below that also key on id.
                    val groupChatKey: (GroupChat) -> Any = { it.id }
                    lazyColumn.items(
                        count = list.size,
                        key = { index -> groupChatKey.invoke(list[index]) },
                        contentType = { index -> null },
                    ) { index ->
                        val chat = list[index]
                        // Selection is a membership test on the id list; for example, if the
                        // selected ids are ["a", "c"], the chat with id "c" is marked selected.
                        val isSelected = chat.id in selectedGroupChatIds.value
                        Card(
                            shape = RoundedCornerShape(18.dp),
                            colors = CardDefaults.cardColors(containerColor = appCardBackground),
                        ) {
                            // The headline and supporting slots show the chat, and the supporting
                            // slot also receives the friends state.
                            ListItem(
                                headlineContent = {
                                    GroupChatHeadline(chat)
                                },
                                supportingContent = {
                                    GroupChatSupporting(chat, friends)
                                    },
                                leadingContent = {
                                    GroupChatSelection(
                                        chat = chat,
                                        isSelected = isSelected,
                                        isSelectionMode = isSelectionMode,
                                        selectedGroupChatIds = selectedGroupChatIds,
                                    )
                                    },
                                trailingContent = {
                                    GroupChatDelete(
                                        chat = chat,
                                        isSelectionMode = isSelectionMode,
                                        groupChatToDeleteId = groupChatToDeleteId,
                                    )
                                    },
                            )
                        }
                    }
                }

                lazyColumn.item {
                    ManageFriendsHeader()
                }

                // The friend section mirrors the group section: placeholder when empty, otherwise
                // keyed cards.
                if (friends.value.isEmpty()) {
                    lazyColumn.item {
                        NoFriendsPlaceholder()
                    }
                } else {
                    val list = friends.value
                    val friendKey: (Friend) -> Any = { it.id }
                    lazyColumn.items(
                        count = list.size,
                        key = { index -> friendKey.invoke(list[index]) },
                        contentType = { index -> null },
                    ) { index ->
                        val friend = list[index]
                        // This uses the friend selection list, which is separate from the group
                        // one, so both kinds of rows can be selected at the same time.
                        val isSelected = friend.id in selectedFriendIds.value
                        Card(
                            shape = RoundedCornerShape(18.dp),
                            colors = CardDefaults.cardColors(containerColor = appCardBackground),
                        ) {
                            // The trailing delete control writes only to the friend pending-delete
                            // state, which is separate from the group-chat one.
                            ListItem(
                                headlineContent = {
                                    FriendHeadline(friend)
                                },
                                modifier = Modifier,
                                supportingContent = {
                                    FriendSupporting(friend)
                                    },
                                leadingContent = {
                                    FriendSelection(
                                        friend = friend,
                                        isSelected = isSelected,
                                        isSelectionMode = isSelectionMode,
                                        selectedFriendIds = selectedFriendIds,
                                    )
                                    },
                                trailingContent = {
                                    FriendDelete(
                                        friend = friend,
                                        isSelectionMode = isSelectionMode,
                                        friendToDeleteId = friendToDeleteId,
                                    )
                                    },
                        )
                    }
                }
            }
    }
}
