/*
 * Reports a direct message as AI content: gives the view model the type tag "direct_message", the
 * message ID and text, and the friend's name.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.Message
import cn.fenririx.confession.android.ui.ChatsViewModel

internal class DirectChatReportMessageAction(
    private val viewModel: ChatsViewModel,
    private val message: Message,
    private val friend: Friend,
) : () -> Unit {
    override fun invoke() {
        viewModel.reportAiContent(
            "direct_message",
            message.id,
            message.content,
            friend.name,
        )
    }
}
