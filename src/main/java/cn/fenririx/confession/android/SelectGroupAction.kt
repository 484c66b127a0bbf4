/*
 * Sets the selected group to the existingGroup name captured at construction.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class SelectGroupAction(
    private val existingGroup: String,
    private val group: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        group.value = existingGroup
    }
}
