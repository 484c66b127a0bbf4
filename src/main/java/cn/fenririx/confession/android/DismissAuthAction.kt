package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound zero-argument reference to dismissAuth on the given view model.
 */
internal class DismissAuthAction(
    rootViewModel: RootViewModel,
) : FunctionReferenceImpl(0, rootViewModel, RootViewModel::class.java, "dismissAuth", "dismissAuth()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as RootViewModel).dismissAuth()
    }
}
