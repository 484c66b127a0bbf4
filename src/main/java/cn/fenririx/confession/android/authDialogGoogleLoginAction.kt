package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

/**
 * Google sign-in has no service behind it, so it ends in the dialog's error.
 */
internal fun authDialogGoogleLoginAction(rootViewModel: RootViewModel): () -> Unit = { rootViewModel.showAuthError("authRequestFailed") }
