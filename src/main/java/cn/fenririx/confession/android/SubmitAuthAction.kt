package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The receiver is the constructor's view model, so the cast in invoke always succeeds.
 */
internal class SubmitAuthAction(
    rootViewModel: RootViewModel,
) : FunctionReferenceImpl(0, rootViewModel, RootViewModel::class.java, "submitAuth", "submitAuth()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as RootViewModel).submitAuth()
    }
}
