package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Calls loginAsGuest on the bound view model; the callback takes no arguments.
 */
internal class LoginAsGuestAction(
    rootViewModel: RootViewModel,
) : FunctionReferenceImpl(0, rootViewModel, RootViewModel::class.java, "loginAsGuest", "loginAsGuest()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as RootViewModel).loginAsGuest()
    }
}
