/*
 * Hides the restart confirmation by setting its shared flag false, calling no view model.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class DescribePersonDismissAction(
    private val showRestartConfirmation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRestartConfirmation.value = false
    }
}
