/*
 * Wraps the view model's skip-turn call as a no-argument function object for callbacks.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.ExploreViewModel

internal class SkipDescribePersonTurnAction(private val viewModel: ExploreViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.skipDescribePersonTurn()
    }
}
