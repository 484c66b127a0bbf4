/*
 * No-argument callback that simply calls consumeError on the given explore view model.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.ExploreViewModel

internal class ConsumeExploreError(
    private val viewModel: ExploreViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.consumeError()
    }
}
