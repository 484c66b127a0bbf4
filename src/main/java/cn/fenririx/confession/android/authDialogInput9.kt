package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

/**
 * The email field.
 */
internal fun authDialogInput9(rootViewModel: RootViewModel): (String) -> Unit = UpdateAuthFirstFieldAction(rootViewModel)
