package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

/**
 * The repeated password of the register mode.
 */
internal fun authDialogRegisterPasswordInput(rootViewModel: RootViewModel): (String) -> Unit = { rootViewModel.updateAuthFields(confirmPassword = it) }
