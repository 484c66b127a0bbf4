/*
 * Drag callback that consumes each pointer change and adds the drag delta to the X and Y offset
 * states, clamping each to plus or minus maxOffset.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

internal class AvatarCropDragHandler(
    private val maxOffset: Float,
    private val offsetXState: MutableState<Float>,
    private val offsetYState: MutableState<Float>
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        change.consume()
        // For example, with maxOffset 50 and a current offset of 40, a drag of +25 gives 65, which
        // is clamped to 50.
        offsetXState.value =
            (offsetXState.value + offset.x).coerceIn(-maxOffset, maxOffset)
        offsetYState.value =
            (offsetYState.value + offset.y).coerceIn(-maxOffset, maxOffset)
    }
}
