/*
 * Maps an index to the key of items[i]; an out-of-range index throws.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Message

private class DirectChatItemKeyAt(
    private val key: (Message) -> Any,
    private val items: List<Message>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
