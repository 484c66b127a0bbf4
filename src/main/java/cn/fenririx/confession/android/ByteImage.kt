package cn.fenririx.confession.android

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap

/**
 * Shows image bytes whole; bytes that do not decode leave a plain rounded block.
 */
@Composable
internal fun ByteImage(bytes: ByteArray, modifier: Modifier = Modifier) {
    val bitmap = remember(bytes) { BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap() }
    if (bitmap != null) {
        Image(bitmap, contentDescription = null, modifier = modifier.clip(IosSectionShape))
    } else {
        Box(modifier.clip(IosSectionShape).background(LocalConfessionColors.current.avatarBackground))
    }
}
