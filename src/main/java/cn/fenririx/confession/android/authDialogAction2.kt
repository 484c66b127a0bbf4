package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

/**
 * The dialog's switch between login and register.
 */
internal fun authDialogAction2(rootViewModel: RootViewModel): () -> Unit = ToggleAuthModeAction(rootViewModel)
