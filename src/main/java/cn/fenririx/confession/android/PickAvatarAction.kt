/*
 * Switches avatar selection from image search to the system photo picker. It hides the options,
 * clears the search session id and hides the results panel, then launches the picker limited to
 * images.
 */
package cn.fenririx.confession.android

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState

internal fun PickAvatarAction(
    picker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    showAvatarOptions: MutableState<Boolean>,
    avatarImageSearchSessionId: MutableState<String>,
    showImageResults: MutableState<Boolean>
) {
    showAvatarOptions.value = false
    // An empty id matches the initial value from AvatarImageSearchSessionIdInit, so no search
    // session stays active.
    avatarImageSearchSessionId.value = ""
    showImageResults.value = false
    picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
}
