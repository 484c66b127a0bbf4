package cn.fenririx.confession.android

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * Crops the request's image to a square: drag to move it, the slider zooms. Each request starts
 * unzoomed and centred. onCropped receives the cropped bytes.
 */
@Composable
internal fun AvatarCropDialog(request: AvatarCropRequest, onCropped: (ByteArray) -> Unit, onDismiss: () -> Unit) {
    val zoomState = remember(request.id) { AvatarCropZoomInitializer() }
    val offsetXState = remember(request.id) { AvatarCropOffsetXInitializer() }
    val offsetYState = remember(request.id) { AvatarCropOffsetYInitializer() }
    val bitmap = remember(request.id) { BitmapFactory.decodeByteArray(request.sourceBytes, 0, request.sourceBytes.size)?.asImageBitmap() }
    val previewSize = 240.dp
    val previewSizePx = with(LocalDensity.current) { previewSize.toPx() }
    // The image may move as far as the zoom lets it stay over the preview.
    val maxOffset = previewSizePx * (zoomState.value - 1f) / 2f
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(uiText("cropAvatar")) },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Box(
                    modifier = Modifier
                        .size(previewSize)
                        .clip(CircleShape)
                        .background(LocalConfessionColors.current.avatarBackground)
                        .pointerInput(maxOffset) { detectAvatarCropDrag(maxOffset, offsetXState, offsetYState) }
                ) {
                    bitmap?.let {
                        Image(
                            bitmap = it,
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize().graphicsLayer(AvatarCropTransformLayer(zoomState, offsetXState, offsetYState))
                        )
                    }
                }
                Slider(
                    value = zoomState.value,
                    onValueChange = AvatarCropZoomHandler(zoomState, maxOffset, offsetXState, offsetYState),
                    valueRange = 1f..3f
                )
            }
        },
        confirmButton = {
            TextButton(onClick = AvatarCropAction(request.sourceBytes, previewSizePx, onCropped, zoomState, offsetXState, offsetYState)) {
                Text(uiText("done"))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(uiText("cancel")) } }
    )
}
