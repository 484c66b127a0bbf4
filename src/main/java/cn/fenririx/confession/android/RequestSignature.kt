package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.ui.ChatsViewModel

/**
 * Generates the friend's signature; the repository stores it, so the profile shows it from the
 * preferences. While it runs isLoadingSignature is true; a failure shows signatureFailureText.
 */
internal fun requestSignature(
    viewModel: ChatsViewModel,
    friendId: String,
    isLoadingSignature: MutableState<Boolean>,
    signatureError: MutableState<String?>,
    signatureFailureText: String,
) {
    isLoadingSignature.value = true
    signatureError.value = null
    viewModel.generateFriendSignature(
        friendId,
        onReady = { isLoadingSignature.value = false },
        onError = {
            isLoadingSignature.value = false
            signatureError.value = signatureFailureText
        }
    )
}
