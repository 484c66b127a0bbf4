package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

/**
 * Email registration: sends the credentials, or verifies the code once a challenge is pending.
 */
internal fun authDialogEmailRegisterAction(rootViewModel: RootViewModel): () -> Unit = SubmitAuthAction(rootViewModel)
