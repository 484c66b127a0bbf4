/*
 * Renders one group search hit as a result card, with the query highlighted in its summary. The
 * avatar is built from the group members that appear in the friend list. A tap opens the matched
 * message when the hit carries a message id, and otherwise opens the group itself.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Friend

internal class ChatsTabGroupSearchItem(
    private val items: List<GroupSearchHit>,
    private val query: String,
    private val languageCode: String,
    private val friends: State<List<Friend>>,
    private val onOpenGroupMessage: (String, String) -> Unit,
    private val onOpenGroup: (String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within items, or this throws.
        val item = items[index]
        SearchResultCard(
            title = item.groupChat.name,
            summary = item.preview,
            highlightQuery = query,
            highlightStyle = SearchHighlightStyle.Foreground,
            timeMs = item.timestamp,
            languageCode = languageCode,
            leading = {
                val participants = friends.value.filter { item.groupChat.memberIds.contains(it.id) }
                GroupAvatar(
                    group = item.groupChat,
                    modifier = Modifier.size(50.dp),
                    friends = participants
                )
            },
            onClick = {
                val messageId = item.messageId
                if (messageId != null) {
                    // A hit with a message id jumps to that message inside the group.
                    onOpenGroupMessage(item.groupChat.id, messageId)
                } else {
                    // A hit without a message id opens the group without targeting any message.
                    onOpenGroup(item.groupChat.id)
                }
            }
        )
    }
}
