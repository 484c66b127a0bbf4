/*
 * Same guard as ToggleSelectionIfActive: outside selection mode the click does nothing, and the
 * flag is fixed at construction.
 */
package cn.fenririx.confession.android

internal class ToggleSelectionIfActiveMenu(
    private val isSelectionMode: Boolean,
    private val toggleMomentSelection: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (isSelectionMode) {
            toggleMomentSelection()
        }
    }
}
