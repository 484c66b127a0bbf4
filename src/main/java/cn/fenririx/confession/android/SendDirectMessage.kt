/*
 * Sends the draft text and staged image to a friend through the view model, then clears both.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

import cn.fenririx.confession.android.ui.ChatsViewModel

internal class SendDirectMessage(
    private val viewModel: ChatsViewModel,
    private val friendId: String,
    private val text: MutableState<String>,
    private val pendingImage: MutableState<ByteArray?>
) : () -> Unit {
    override fun invoke() {
        viewModel.sendDirectMessage(friendId, text.value, pendingImage.value)
        // Clearing must follow the send, or empty values would be passed.
        text.value = ""
        pendingImage.value = null
    }
}
