/*
 * A no-argument callback that passes one friend's id to the profile-opening handler given at
 * construction.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Friend

internal class FriendProfileAction(
    private val onOpenFriendProfile: (String) -> Unit,
    private val friend: Friend
) : () -> Unit {
    override fun invoke() {
        onOpenFriendProfile(friend.id)
    }
}
