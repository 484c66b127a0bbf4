/*
 * Draws the count in white small label text on a red pill clipped to a circle, and shows any count
 * above 99 as "99+".
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A red count bubble; nothing shows for zero.
 */
@Composable
internal fun UnreadBadge(count: Int) {
    // Negative counts draw nothing too, since only positive ones pass this check.
    if (count > 0) {
        // Clipping comes before the background so the red fill takes the circle shape, and the
        // padding inside it sizes the pill; for example, 150 shows as "99+" and 7 shows as "7".
        Text(
            text = if (count > 99) "99+" else count.toString(),
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.clip(CircleShape).background(Color.Red).padding(horizontal = 6.dp, vertical = 2.dp)
        )
    }
}
