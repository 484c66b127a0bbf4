/*
 * Dismiss handler for the clear-local-data confirmation: it closes the dialog and clears nothing.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class DismissClearLocalDataConfirm(private val showClearLocalDataConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showClearLocalDataConfirm.value = false
    }
}
