/*
 * Callable that discards the staged image by setting the shared pending-image state to null.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class ClearPendingImage(
    private val pendingImage: MutableState<ByteArray?>
) : () -> Unit {
    override fun invoke() {
        pendingImage.value = null
    }
}
