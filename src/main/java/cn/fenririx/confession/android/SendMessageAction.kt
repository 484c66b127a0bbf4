/*
 * Sends the current text and pending image to the group through the view model, then clears both
 * so the composer starts empty.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

import cn.fenririx.confession.android.ui.ChatsViewModel

internal class SendMessageAction(
    private val viewModel: ChatsViewModel,
    private val groupId: String,
    private val text: MutableState<String>,
    private val pendingImage: MutableState<ByteArray?>
) : () -> Unit {
    override fun invoke() {
        // Both values are read before they are reset; clearing first would send an empty string
        // and a null image.
        viewModel.sendGroupMessage(groupId, text.value, pendingImage.value)
        text.value = ""
        pendingImage.value = null
    }
}
