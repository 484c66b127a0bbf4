/*
 * Deletes every selected message, one view-model call per ID, then clears the selection and exits
 * selection mode.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.ui.ChatsViewModel

internal class DirectChatDeleteSelectedAction(
    private val selectedMessageIds: MutableState<List<String>>,
    private val viewModel: ChatsViewModel,
    private val friendId: String,
    private val isSelectionMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectedMessageIds.value.forEach { messageId ->
            viewModel.deleteDirectMessage(friendId, messageId)
        }
        // Cleared only after the loop, which reads the list this replaces.
        selectedMessageIds.value = emptyList()
        isSelectionMode.value = false
    }
}
