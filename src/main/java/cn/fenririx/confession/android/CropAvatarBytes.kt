package cn.fenririx.confession.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import cn.fenririx.confession.android.data.resizeImageBytes
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt

/**
 * Cuts from sourceBytes the square that the crop preview shows: the image fills a square of
 * previewSizePx, is scaled by zoom around its centre and moved by the offsets. The square is kept
 * inside the image and scaled down to the stored size. Bytes that do not decode come back as they
 * are.
 */
internal fun cropAvatarBytes(
    sourceBytes: ByteArray,
    zoom: Float,
    offsetX: Float,
    offsetY: Float,
    previewSizePx: Float
): ByteArray {
    val bitmap = BitmapFactory.decodeByteArray(sourceBytes, 0, sourceBytes.size) ?: return sourceBytes
    val shortSide = minOf(bitmap.width, bitmap.height)
    // Preview pixels per image pixel.
    val scale = previewSizePx / shortSide * zoom
    val side = (previewSizePx / scale).roundToInt().coerceIn(1, shortSide)
    val left = (bitmap.width / 2f - (previewSizePx / 2f + offsetX) / scale).roundToInt().coerceIn(0, bitmap.width - side)
    val top = (bitmap.height / 2f - (previewSizePx / 2f + offsetY) / scale).roundToInt().coerceIn(0, bitmap.height - side)
    val cropped = Bitmap.createBitmap(bitmap, left, top, side, side)
    val output = ByteArrayOutputStream()
    cropped.compress(if (cropped.hasAlpha()) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, output)
    val croppedBytes = output.toByteArray()
    return resizeImageBytes(croppedBytes, squareCrop = true) ?: croppedBytes
}
