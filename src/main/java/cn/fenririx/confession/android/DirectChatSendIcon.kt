/*
 * Draws a direct chat's round send icon as a 32 dp circle behind a white upward arrow. The
 * circle's fill shows whether there is anything to send, judged from the shared text and
 * pending-image states.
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

internal class DirectChatSendIcon(
    private val text: MutableState<String>,
    private val pendingImage: MutableState<ByteArray?>
) {
    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(
                    if (text.value.trim().isNotEmpty() || pendingImage.value != null) {
                        IosBlue
                    } else {
                        appMutedText
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.ArrowUpward,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(20.dp)
            )
        }
    }
}
