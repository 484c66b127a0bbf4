package cn.fenririx.confession.android

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale

/**
 * A round avatar from image bytes; without bytes, or when they do not decode, a plain circle
 * with the first letter of fallbackText.
 */
@Composable
internal fun AvatarImage(avatar: ByteArray?, fallbackText: String, modifier: Modifier = Modifier) {
    val bitmap = remember(avatar) { avatar?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.asImageBitmap() }
    if (bitmap != null) {
        Image(bitmap, contentDescription = fallbackText, modifier = modifier.clip(CircleShape), contentScale = ContentScale.Crop)
    } else {
        Box(modifier.clip(CircleShape).background(LocalConfessionColors.current.avatarBackground), contentAlignment = Alignment.Center) {
            Text(fallbackText.take(1), color = Color.White)
        }
    }
}
