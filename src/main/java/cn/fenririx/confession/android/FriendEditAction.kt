/*
 * A no-argument callback that forwards one friend's id to the edit handler given at construction.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Friend

internal class FriendEditAction(
    private val onEditFriend: (String) -> Unit,
    private val friend: Friend
) : () -> Unit {
    override fun invoke() {
        onEditFriend(friend.id)
    }
}
