/*
 * Wraps a Material AlertDialog for settings confirmations. Tapping outside or pressing back calls
 * onDismiss, the same as cancel.
 */
package cn.fenririx.confession.android

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * The settings tab's confirmation (restore a backup, clear local data): confirm or cancel.
 */
@Composable
internal fun SettingsConfirmDialog(title: String, message: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(uiText("confirm"), color = MaterialTheme.colorScheme.error) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(uiText("cancel")) } },
    )
}
