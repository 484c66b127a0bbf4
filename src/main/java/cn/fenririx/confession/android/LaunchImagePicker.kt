/*
 * Opens the photo picker, restricted to images, through the supplied launcher.
 */
package cn.fenririx.confession.android

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal class LaunchImagePicker(
    private val picker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
) : () -> Unit {
    override fun invoke() {
        // The result, a Uri or null if nothing is picked, is delivered to the launcher's own
        // callback.
        picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
