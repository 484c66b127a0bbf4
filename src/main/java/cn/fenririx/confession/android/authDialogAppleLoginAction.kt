package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

/**
 * Apple sign-in has no service behind it, so it ends in the dialog's error.
 */
internal fun authDialogAppleLoginAction(rootViewModel: RootViewModel): () -> Unit = { rootViewModel.showAuthError("authRequestFailed") }
