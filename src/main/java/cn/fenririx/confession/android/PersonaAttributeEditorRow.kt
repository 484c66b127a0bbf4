/*
 * Renders one editable attribute and reports everything outward through callbacks; the caller owns
 * the list and applies each move. The arrow buttons move through onMoveUp and onMoveDown. The drag
 * handle moves through onMove with -1 or +1, one call for each row height dragged.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.PersonaBackgroundAttribute
import kotlin.math.abs
import kotlin.math.sign

/**
 * One background attribute: its title, its editable value, and the controls that move it. The
 * arrows are disabled where onMoveUp or onMoveDown is null; dragging the handle by a row's height
 * moves the attribute one place in the drag's direction.
 */
@Composable
internal fun PersonaAttributeEditorRow(
    attribute: PersonaBackgroundAttribute,
    onValueChange: (String) -> Unit,
    onMoveUp: (() -> Unit)?,
    onMoveDown: (() -> Unit)?,
    onMove: (Int) -> Unit
) {
    // 48dp is converted to pixels for the current density, so one step is the same physical length
    // on every screen. For example, at density 2.75 it is 132px.
    val dragStepPx = with(LocalDensity.current) { 48.dp.toPx() }
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, bottom = 8.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(attribute.title, color = appMutedText, style = MaterialTheme.typography.labelMedium)
            IosTransparentTextField(
                value = attribute.value,
                onValueChange = onValueChange,
                placeholder = attribute.title,
                modifier = Modifier.fillMaxWidth(),
                singleLine = false
            )
        }
        // IconButton needs an onClick even while disabled, so personaAttributeEditorRowAction
        // fills it when onMoveUp is null. enabled = false keeps it from firing.
        IconButton(onClick = onMoveUp ?: personaAttributeEditorRowAction, enabled = onMoveUp != null) {
            Icon(Icons.Default.KeyboardArrowUp, contentDescription = null)
        }
        // This uses the same rule as the up arrow, keyed on onMoveDown.
        IconButton(onClick = onMoveDown ?: personaAttributeEditorRowAction, enabled = onMoveDown != null) {
            Icon(Icons.Default.KeyboardArrowDown, contentDescription = null)
        }
        Icon(
            Icons.Default.DragHandle,
            contentDescription = null,
            tint = appMutedText,
            modifier = Modifier.padding(8.dp).pointerInput(onMove) {
                // dragged holds the distance since the last step. It lives inside the pointerInput
                // block, which restarts, and so resets it, whenever its key onMove changes.
                var dragged = 0f
                // Consuming each change keeps parents such as a scrolling list from also handling
                // the vertical drag.
                detectVerticalDragGestures(onDragStart = { dragged = 0f }) { change, dragAmount ->
                    change.consume()
                    dragged += dragAmount
                    // Example with dragStepPx 132: drags of 50, 50 and 40 reach 140. That fires
                    // onMove(1) once and restarts from 0, dropping the extra 8px. Dragging upward
                    // builds a negative total instead.
                    if (abs(dragged) >= dragStepPx) {
                        // abs(dragged) is at least dragStepPx, which is above zero, so the sign is
                        // exactly 1 or -1. A positive value is a downward drag in Compose.
                        onMove(dragged.sign.toInt())
                        // The reset makes a long drag step once per row height rather than once
                        // per event.
                        dragged = 0f
                    }
                }
            }
        )
    }
}
