/*
 * Toggles one message's selection by delegating to toggleDirectMessageSelection with the shared
 * selected-ID list, the selection-mode flag and this message's ID.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Message

internal class DirectChatToggleMessageAction(
    private val message: Message,
    private val selectedMessageIds: MutableState<List<String>>,
    private val isSelectionMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        toggleDirectMessageSelection(selectedMessageIds, isSelectionMode, message.id)
    }
}
