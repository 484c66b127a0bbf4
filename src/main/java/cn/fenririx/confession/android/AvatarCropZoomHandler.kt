/*
 * Zoom callback that stores the new zoom, then clamps both offsets back into the range of plus or
 * minus maxOffset.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class AvatarCropZoomHandler(
    private val zoomState: MutableState<Float>,
    private val maxOffset: Float,
    private val offsetXState: MutableState<Float>,
    private val offsetYState: MutableState<Float>
) : (Float) -> Unit {
    override fun invoke(zoom: Float) {
        // The zoom itself is stored unclamped, and maxOffset is fixed at construction, so the
        // clamp range does not change with zoom.
        zoomState.value = zoom
        // Keep the image offsets inside the allowed range after zooming
        offsetXState.value = offsetXState.value.coerceIn(-maxOffset, maxOffset)
        offsetYState.value = offsetYState.value.coerceIn(-maxOffset, maxOffset)
    }
}
