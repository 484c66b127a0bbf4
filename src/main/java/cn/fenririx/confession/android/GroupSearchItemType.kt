/*
 * Maps a lazy list index to the content type of the group hit there.
 */
package cn.fenririx.confession.android

internal class GroupSearchItemType(
    private val contentType: (GroupSearchHit) -> Any?,
    private val items: List<GroupSearchHit>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
