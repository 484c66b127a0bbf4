/*
 * Confirms a restart: asks the view model to restart the describe-person flow, then hides the
 * confirmation by clearing the shared flag.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.ui.ExploreViewModel

internal class DescribePersonRestartAction(
    private val viewModel: ExploreViewModel,
    private val showRestartConfirmation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        viewModel.restartDescribePerson()
        showRestartConfirmation.value = false
    }
}
