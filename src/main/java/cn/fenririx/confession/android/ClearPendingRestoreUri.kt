/*
 * Callback object that cancels a pending backup restore by clearing the stored restore Uri.
 */
package cn.fenririx.confession.android

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class ClearPendingRestoreUri(private val pendingRestoreUri: MutableState<Uri?>) : () -> Unit {
    override fun invoke() {
        pendingRestoreUri.value = null
    }
}
