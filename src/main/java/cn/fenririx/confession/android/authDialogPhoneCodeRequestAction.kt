package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

/**
 * Phone codes have no service behind them, so a code request ends in the dialog's error.
 */
internal fun authDialogPhoneCodeRequestAction(rootViewModel: RootViewModel): () -> Unit = { rootViewModel.showAuthError("authRequestFailed") }
