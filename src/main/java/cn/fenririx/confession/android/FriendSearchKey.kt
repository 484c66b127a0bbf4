/*
 * Builds a list key for each friend search hit. For example, friend id a with no message gives
 * friend-search-a-profile.
 */
package cn.fenririx.confession.android

internal object FriendSearchKey : (FriendSearchHit) -> String {
    override fun invoke(hit: FriendSearchHit): String =
        "friend-search-${hit.friend.id}-${hit.messageId ?: "profile"}"
}
