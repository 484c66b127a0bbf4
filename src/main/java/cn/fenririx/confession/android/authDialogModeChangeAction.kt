package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

/**
 * The dialog's switch between login and register.
 */
internal fun authDialogModeChangeAction(rootViewModel: RootViewModel): () -> Unit = ToggleAuthModeAction(rootViewModel)
