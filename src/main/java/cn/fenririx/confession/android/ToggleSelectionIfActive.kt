/*
 * Calls toggleMomentSelection only in selection mode. The flag is fixed when the object is built,
 * not read again.
 */
package cn.fenririx.confession.android

internal class ToggleSelectionIfActive(
    private val isSelectionMode: Boolean,
    private val toggleMomentSelection: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (isSelectionMode) {
            toggleMomentSelection()
        }
    }
}
