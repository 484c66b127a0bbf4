/*
 * Maps a lazy list index to the content type of the friend hit there.
 */
package cn.fenririx.confession.android

internal class FriendSearchItemType(
    private val contentType: (FriendSearchHit) -> Any?,
    private val items: List<FriendSearchHit>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
