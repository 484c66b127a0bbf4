/*
 * Renders one friend search hit as a result card with the query highlighted, leaving the avatar to
 * FriendSearchAvatar and the tap to FriendSearchOpenAction.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class FriendSearchItem(
    private val items: List<FriendSearchHit>,
    private val query: String,
    private val languageCode: String,
    private val onOpenFriendMessage: (String, String) -> Unit,
    private val onOpenFriend: (String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val item = items[index]
        // The hit and both open callbacks are handed to FriendSearchOpenAction, which supplies the
        // click handler.
        SearchResultCard(
            title = item.friend.name,
            summary = item.preview,
            highlightQuery = query,
            highlightStyle = SearchHighlightStyle.Foreground,
            timeMs = item.timestamp,
            languageCode = languageCode,
            leading = {
                FriendSearchAvatar(item)()
            },
            onClick = FriendSearchOpenAction(item, onOpenFriendMessage, onOpenFriend)
        )
    }
}
