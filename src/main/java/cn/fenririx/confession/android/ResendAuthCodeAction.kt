package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The name and signature passed to the base describe resendAuthCode(), which takes no arguments
 * and returns nothing.
 */
internal class ResendAuthCodeAction(
    rootViewModel: RootViewModel,
) : FunctionReferenceImpl(0, rootViewModel, RootViewModel::class.java, "resendAuthCode", "resendAuthCode()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as RootViewModel).resendAuthCode()
    }
}
