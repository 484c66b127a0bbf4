/*
 * Graphics layer block that applies the shared zoom as scale and the offsets as translation. It
 * reads the same states that AvatarCropAction passes to cropAvatarBytes.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class AvatarCropTransformLayer(
    private val zoomState: MutableState<Float>,
    private val offsetXState: MutableState<Float>,
    private val offsetYState: MutableState<Float>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Both axes get the same zoom value, so the preview scales evenly and never stretches.
        graphicsLayer.scaleX = zoomState.value
        graphicsLayer.scaleY = zoomState.value
        graphicsLayer.translationX = offsetXState.value
        graphicsLayer.translationY = offsetYState.value
    }
}
