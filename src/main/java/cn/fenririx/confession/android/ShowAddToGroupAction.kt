/*
 * Callback that sets the shared add-to-group flag to true for whatever reads it.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class ShowAddToGroupAction(
    private val showAddToGroup: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showAddToGroup.value = true
    }
}
