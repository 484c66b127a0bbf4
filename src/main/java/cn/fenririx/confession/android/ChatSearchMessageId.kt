/*
 * Maps a message to its id, returned as an untyped key value.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Message

internal object ChatSearchMessageId : Function1<Message, Any> {
    override fun invoke(it: Message): Any {
        return it.id
    }
}
