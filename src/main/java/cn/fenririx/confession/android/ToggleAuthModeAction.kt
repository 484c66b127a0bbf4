package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument callback; invoke calls toggleAuthMode on the view model stored as receiver.
 */
internal class ToggleAuthModeAction(
    rootViewModel: RootViewModel,
) : FunctionReferenceImpl(0, rootViewModel, RootViewModel::class.java, "toggleAuthMode", "toggleAuthMode()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as RootViewModel).toggleAuthMode()
    }
}
