/*
 * Draws the content of the round send button: a white upward arrow centred in a 32dp circle. The
 * circle's colour reads both the text and pending-image states, so it recomposes when either
 * changes.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private class SendArrowIcon(private val text: MutableState<String>, private val pendingImage: MutableState<ByteArray?>) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // Highlighted when there is text or an image to send
        val color = if (text.value.trim().isNotEmpty() || pendingImage.value != null) IosBlue else appMutedText
        // The clip comes before the background so the fill is drawn inside the circle.
        Box(Modifier.size(32.dp).clip(CircleShape).background(color), Alignment.Center) {
            Icon(Icons.Default.ArrowUpward, null, Modifier.size(20.dp), Color.White)
        }
    }
}
