/*
 * Maps a lazy list index to the key of the friend hit there.
 */
package cn.fenririx.confession.android

internal class FriendSearchItemKey(
    private val key: (FriendSearchHit) -> Any,
    private val items: List<FriendSearchHit>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
