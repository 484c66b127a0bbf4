/*
 * Reads one shared MutableState of image bytes. The row is composed only while the state holds
 * bytes, so anything that sets it to null hides the preview on the next recomposition.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/** Above a chat's input: the image waiting to be sent, which the close button drops; nothing while none waits. */
@Composable
internal fun PendingImagePreview(pendingImage: MutableState<ByteArray?>) {
    // The state's value is read here, so a write from this button or from elsewhere recomposes the
    // preview.
    pendingImage.value?.let { bytes ->
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            ByteImage(bytes = bytes, modifier = Modifier.size(56.dp).clip(RoundedCornerShape(8.dp)))
            // weight(1f) gives the label the width left between the 56dp thumbnail and the button,
            // which pushes the button to the row's end.
            Text(uiText("selectedImage"), color = appMutedText, modifier = Modifier.weight(1f))
            // The cancel text is the button's accessibility label.
            IconButton(onClick = ClearPendingImage(pendingImage)) { Icon(Icons.Default.Close, contentDescription = uiText("cancel")) }
        }
    }
}
