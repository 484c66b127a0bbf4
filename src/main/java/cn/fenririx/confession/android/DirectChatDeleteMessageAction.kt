/*
 * Deletes a single message: asks the view model to remove it by message ID within the given
 * friend's chat.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Message
import cn.fenririx.confession.android.ui.ChatsViewModel

internal class DirectChatDeleteMessageAction(
    private val viewModel: ChatsViewModel,
    private val friendId: String,
    private val message: Message,
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteDirectMessage(friendId, message.id)
    }
}
