/*
 * Renders the backup section of a settings list, where two rows start activity launchers the
 * caller registered and a third only raises a flag. The caller owns the launchers, the Uri results
 * they return and the flag, so this code only starts them.
 */
package cn.fenririx.confession.android

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.SettingsTabBackupItem(
    showClearLocalDataConfirm: MutableState<Boolean>,
    createBackup: ManagedActivityResultLauncher<String, Uri?>,
    languageCode: String,
    openBackup: ManagedActivityResultLauncher<Array<String>, Uri?>
) {
    IosFormSection(uiText("backupAndRestore")) {
        // The launcher's String input is whatever backupFileName derives from languageCode, so
        // export depends on the current language code.
        IosFormRow(title = uiText("exportBackup"), icon = Icons.Default.FileDownload, onClick = { createBackup.launch(backupFileName(languageCode)) }, trailing = { Icon(Icons.Default.ChevronRight, contentDescription = null) })
        IosFormDivider()
        IosFormRow(title = uiText("restore"), icon = Icons.Default.Restore, onClick = { openBackup.launch(arrayOf("application/json", "text/*", "*/*")) }, trailing = { Icon(Icons.Default.ChevronRight, contentDescription = null) })
        IosFormDivider()
        // Nothing is cleared here: setting the flag to true is the only effect, and any
        // confirmation or deletion happens where the caller reads that state.
        IosFormRow(title = uiText("clearLocalData"), isDestructive = true, onClick = { showClearLocalDataConfirm.value = true })
    }
}
