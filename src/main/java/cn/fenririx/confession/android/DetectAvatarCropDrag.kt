/*
 * Suspends while it detects drag gestures in this pointer scope, sending each drag to an
 * AvatarCropDragHandler that moves and clamps the shared offsets.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectAvatarCropDrag(
    maxOffset: Float,
    offsetXState: MutableState<Float>,
    offsetYState: MutableState<Float>
) {
    // Only onDrag is supplied, so the drag start, end and cancel callbacks keep their defaults,
    // and the offsets stay where they are after release.
    detectDragGestures(
        onDrag = AvatarCropDragHandler(
            maxOffset = maxOffset,
            offsetXState = offsetXState,
            offsetYState = offsetYState
        )
    )
}
