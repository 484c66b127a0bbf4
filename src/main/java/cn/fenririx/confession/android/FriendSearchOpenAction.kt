/*
 * Opens a friend search hit. A hit with a message id calls onOpenFriendMessage with the friend id
 * and message id; otherwise onOpenFriend gets the friend id alone.
 */
package cn.fenririx.confession.android

internal class FriendSearchOpenAction(
    private val hit: FriendSearchHit,
    private val onOpenFriendMessage: (String, String) -> Unit,
    private val onOpenFriend: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        hit.messageId?.let { messageId ->
            onOpenFriendMessage(hit.friend.id, messageId)
        } ?: onOpenFriend(hit.friend.id)
    }
}
