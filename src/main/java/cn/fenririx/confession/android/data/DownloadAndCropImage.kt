package cn.fenririx.confession.android.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads the image through the service's image proxy, crops it to its centred square unless
 * squareCrop is false, and scales it down to the stored size.
 */
suspend fun ConfessionRepository.downloadAndCropImage(url: String, squareCrop: Boolean = true): ByteArray =
    withContext(Dispatchers.IO) {
        resizeImageBytes(api.downloadImage(url), squareCrop) ?: error("The downloaded file is not an image")
    }
