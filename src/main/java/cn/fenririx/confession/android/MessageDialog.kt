package cn.fenririx.confession.android

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** A message (with a title where given) and an OK button; OK and dismissing both call onDismiss. */
@Composable
internal fun MessageDialog(message: String, onDismiss: () -> Unit, title: String? = null) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(uiText("ok")) } },
        title = title?.let { { Text(it) } },
        text = { Text(message) },
    )
}
