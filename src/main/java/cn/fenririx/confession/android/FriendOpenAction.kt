/*
 * A no-argument callback that passes one friend's id to the open handler given at construction.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Friend

internal class FriendOpenAction(
    private val onOpenFriend: (String) -> Unit,
    private val friend: Friend
) : () -> Unit {
    override fun invoke() {
        onOpenFriend(friend.id)
    }
}
