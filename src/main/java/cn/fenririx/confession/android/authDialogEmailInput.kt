package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

/**
 * The email field.
 */
internal fun authDialogEmailInput(rootViewModel: RootViewModel): (String) -> Unit = UpdateAuthFirstFieldAction(rootViewModel)
