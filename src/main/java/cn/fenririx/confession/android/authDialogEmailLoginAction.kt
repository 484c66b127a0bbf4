package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

/**
 * Email login: sends the credentials, or verifies the code once a challenge is pending.
 */
internal fun authDialogEmailLoginAction(rootViewModel: RootViewModel): () -> Unit = SubmitAuthAction(rootViewModel)
