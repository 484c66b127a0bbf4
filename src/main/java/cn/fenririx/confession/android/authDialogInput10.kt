package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

/**
 * The password field.
 */
internal fun authDialogInput10(rootViewModel: RootViewModel): (String) -> Unit = UpdateAuthSecondFieldAction(rootViewModel)
