package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

/**
 * A phone number goes into the same field as an email.
 */
internal fun authDialogPhoneInput(rootViewModel: RootViewModel): (String) -> Unit = UpdateAuthFirstFieldAction(rootViewModel)
