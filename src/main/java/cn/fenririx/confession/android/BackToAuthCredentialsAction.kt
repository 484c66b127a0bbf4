package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Two instances built on one view model compare equal, since function reference equality compares
 * receiver, owner, name and signature.
 */
internal class BackToAuthCredentialsAction(
    rootViewModel: RootViewModel,
) : FunctionReferenceImpl(0, rootViewModel, RootViewModel::class.java, "backToAuthCredentials", "backToAuthCredentials()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as RootViewModel).backToAuthCredentials()
    }
}
