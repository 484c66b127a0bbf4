package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

/**
 * The password field.
 */
internal fun authDialogPasswordInput(rootViewModel: RootViewModel): (String) -> Unit = UpdateAuthSecondFieldAction(rootViewModel)
