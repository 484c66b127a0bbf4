/*
 * Confirm action that crops sourceBytes at the preview size with the current zoom and offsets,
 * then passes the cropped bytes to onCropped.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class AvatarCropAction(
    private val sourceBytes: ByteArray,
    private val previewSizePx: Float,
    private val onCropped: (ByteArray) -> Unit,
    private val zoomState: MutableState<Float>,
    private val offsetXState: MutableState<Float>,
    private val offsetYState: MutableState<Float>
) : () -> Unit {
    /**
     * The states are read when the action runs, not when it is built, so the crop follows the
     * latest gestures.
     */
    override fun invoke() {
        onCropped(
            cropAvatarBytes(
                sourceBytes,
                zoomState.value,
                offsetXState.value,
                offsetYState.value,
                previewSizePx
            )
        )
    }
}
