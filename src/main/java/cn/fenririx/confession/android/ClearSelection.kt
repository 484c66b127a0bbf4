package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

/**
 * Drops both selections and leaves selection mode; removes nothing.
 */
internal fun clearSelection(selectedFriendIds: MutableState<List<String>>, selectedGroupChatIds: MutableState<List<String>>, isSelectionMode: MutableState<Boolean>) {
    selectedFriendIds.value = emptyList()
    selectedGroupChatIds.value = emptyList()
    isSelectionMode.value = false
}
