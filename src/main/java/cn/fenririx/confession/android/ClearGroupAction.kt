/*
 * Empties the selected group by writing an empty string into its state when invoked.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class ClearGroupAction(
    private val group: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        group.value = ""
    }
}
