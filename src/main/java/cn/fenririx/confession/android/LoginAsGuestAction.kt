/*
 * Adapts RootViewModel.loginAsGuest into a no-argument callback whose equality follows the wrapped
 * view model.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

internal data class LoginAsGuestAction(
    private val rootViewModel: RootViewModel,
) : () -> Unit {
    override fun invoke() {
        rootViewModel.loginAsGuest()
    }
}
