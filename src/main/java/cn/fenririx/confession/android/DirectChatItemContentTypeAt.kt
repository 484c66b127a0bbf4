/*
 * Maps an index to the content type of items[i]; an out-of-range index throws.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Message

private class DirectChatItemContentTypeAt(
    private val contentType: (Message) -> Any?,
    private val items: List<Message>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
