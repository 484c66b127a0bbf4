/*
 * Opens the system photo picker limited to images. The chosen Uri, or null if the user cancels,
 * goes to the callback the launcher was registered with.
 */
package cn.fenririx.confession.android

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

private class PickImageAction(
    private val picker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
) : () -> Unit {
    override fun invoke() {
        picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
