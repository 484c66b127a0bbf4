/*
 * Callable that starts picking an avatar from the device's images. It first closes the avatar
 * options, clears the search session id and hides the image results. It then launches the picker
 * limited to images, and the picked Uri goes to the launcher's own callback.
 */
package cn.fenririx.confession.android

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal class FriendProfilePickAvatarImage(
    private val picker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val showAvatarOptions: androidx.compose.runtime.MutableState<Boolean>,
    private val avatarImageSearchSessionId: androidx.compose.runtime.MutableState<String>,
    private val showImageResults: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAvatarOptions.value = false
        avatarImageSearchSessionId.value = ""
        showImageResults.value = false
        picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
