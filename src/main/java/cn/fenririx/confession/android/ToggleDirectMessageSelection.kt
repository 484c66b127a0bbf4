package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

/**
 * Adds or removes the message id; selection mode stays on while any message is selected.
 */
internal fun toggleDirectMessageSelection(selectedMessageIds: MutableState<List<String>>, isSelectionMode: MutableState<Boolean>, messageId: String) {
    val ids = selectedMessageIds.value
    selectedMessageIds.value = if (messageId in ids) ids - messageId else ids + messageId
    isSelectionMode.value = selectedMessageIds.value.isNotEmpty()
}
