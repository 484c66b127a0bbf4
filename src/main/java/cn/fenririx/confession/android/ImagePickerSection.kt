/*
 * Draws a form row that opens the system image picker, followed by a preview of the chosen image
 * when there is one. The launcher only starts the picker. The preview is driven entirely by
 * imageData: once some other code stores bytes there, the read below triggers a recomposition that
 * shows them.
 */
package cn.fenririx.confession.android

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ImagePickerSection(
    private val picker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val imageData: MutableState<ByteArray?>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // The ImageOnly request limits the picker to images; the trailing arrow is decorative and
        // has no description.
        IosFormRow(
            title = uiText("selectImage"),
            icon = Icons.Default.Image,
            onClick = {
                picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
            trailing = { Icon(imageVector = Icons.Default.KeyboardArrowRight, contentDescription = null) },
        )
        // Preview of the picked image, shown only once one has been chosen
        val bytes = imageData.value
        // The value is copied into a local first because a MutableState property cannot be
        // smart-cast, so the null check on bytes is what lets it be passed as non-null.
        if (bytes != null) {
            IosFormDivider()
            Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.TopStart) {
                // The preview has a fixed height of 200dp, whatever the image's size.
                ByteImage(bytes = bytes, modifier = Modifier.fillMaxWidth().height(200.dp))
            }
        }
    }
}
