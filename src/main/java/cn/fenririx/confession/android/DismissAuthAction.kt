/*
 * Adapts RootViewModel.dismissAuth into a no-argument callback whose data-class equality follows
 * the view model.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

internal data class DismissAuthAction(
    private val rootViewModel: RootViewModel,
) : () -> Unit {
    override fun invoke() {
        rootViewModel.dismissAuth()
    }
}
