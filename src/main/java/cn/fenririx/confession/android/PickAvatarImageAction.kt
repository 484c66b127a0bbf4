/*
 * Switches avatar selection from image search to the system photo picker. It closes the avatar
 * options, clears the search session and hides any results, then launches the picker limited to
 * images.
 */
package cn.fenririx.confession.android

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState

internal class PickAvatarImageAction(
    private val picker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val showAvatarOptions: MutableState<Boolean>,
    private val avatarImageSearchSessionId: MutableState<String>,
    private val showImageResults: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAvatarOptions.value = false
        // Resets the session id to the empty value AvatarImageSearchSessionIdInitializer starts
        // with.
        avatarImageSearchSessionId.value = ""
        showImageResults.value = false
        picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
