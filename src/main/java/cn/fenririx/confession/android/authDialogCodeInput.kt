package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

/**
 * The verification code of a pending challenge.
 */
internal fun authDialogCodeInput(rootViewModel: RootViewModel): (String) -> Unit = { rootViewModel.updateAuthFields(code = it) }
