/*
 * Confirms a pending backup restore: it imports from the captured Uri through the settings view
 * model and shows each reported message as a short toast.
 */
package cn.fenririx.confession.android

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.ui.SettingsViewModel

internal class RestoreBackupAction(
    private val settingsViewModel: SettingsViewModel,
    private val context: Context,
    private val restoreUri: Uri,
    private val pendingRestoreUri: MutableState<Uri?>,
) : () -> Unit {
    override fun invoke() {
        // The import reads the separately captured restoreUri, so clearing this state first does
        // not lose the source.
        pendingRestoreUri.value = null
        settingsViewModel.importBackup(context.contentResolver, restoreUri) { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
