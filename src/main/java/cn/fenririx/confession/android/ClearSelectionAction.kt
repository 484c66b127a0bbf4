/*
 * Wraps clearSelection over three shared selection states as a zero-argument callback, so it can
 * be passed anywhere a click handler lambda is expected.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class ClearSelectionAction(
    private val selectedFriendIds: MutableState<List<String>>,
    private val selectedGroupChatIds: MutableState<List<String>>,
    private val isSelectionMode: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        clearSelection(selectedFriendIds, selectedGroupChatIds, isSelectionMode)
    }
}
