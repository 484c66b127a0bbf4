/*
 * Forwards the bound message's id to the open callback and changes no visibility state.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Message

internal class OpenChatMessageAction(
    private val onOpenMessage: (String) -> Unit,
    private val message: Message
) : Function0<Unit> {
    override fun invoke() {
        onOpenMessage(message.id)
    }
}
