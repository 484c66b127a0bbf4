/*
 * Uses each message's ID as its list item key.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Message

private object DirectChatMessageKey : (Message) -> Any {
    override fun invoke(it: Message): Any = it.id
}
