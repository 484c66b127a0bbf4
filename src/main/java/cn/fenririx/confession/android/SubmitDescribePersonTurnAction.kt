/*
 * Wraps the view model's submit-turn call as a no-argument function object for callbacks.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.ExploreViewModel

internal class SubmitDescribePersonTurnAction(private val viewModel: ExploreViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.submitDescribePersonTurn()
    }
}
