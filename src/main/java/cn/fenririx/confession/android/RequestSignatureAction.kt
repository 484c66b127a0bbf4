/*
 * Packages one signature request as a no-argument function object, so it can be passed wherever a
 * () -> Unit callback is expected. Each call forwards the stored view model, friend id, state
 * holders and failure text to requestSignature.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.ui.ChatsViewModel

class RequestSignatureAction(
    private val viewModel: ChatsViewModel,
    private val friendId: String,
    private val isLoadingSignature: MutableState<Boolean>,
    private val signatureError: MutableState<String?>,
    private val signatureFailureText: String,
) : () -> Unit {
    override fun invoke() {
        requestSignature(
            viewModel = viewModel,
            friendId = friendId,
            isLoadingSignature = isLoadingSignature,
            signatureError = signatureError,
            signatureFailureText = signatureFailureText,
        )
    }
}
