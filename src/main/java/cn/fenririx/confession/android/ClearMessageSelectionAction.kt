/*
 * Ends message multi-select: clears the selected IDs and turns selection mode off, both as Compose
 * state that triggers recomposition.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class ClearMessageSelectionAction(
    private val selectedMessageIds: MutableState<List<String>>,
    private val isSelectionMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectedMessageIds.value = emptyList()
        isSelectionMode.value = false
    }
}
