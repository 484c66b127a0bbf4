/*
 * Gives every friend hit a null content type, so all share one.
 */
package cn.fenririx.confession.android

internal object FriendSearchNullType : (FriendSearchHit) -> Any? {
    override fun invoke(item: FriendSearchHit): Nothing? = null
}
