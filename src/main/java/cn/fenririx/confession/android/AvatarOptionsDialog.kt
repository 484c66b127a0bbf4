package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** Where a new avatar comes from, as the profile screens and the friend editor ask: a photo or an image search. */
@Composable
internal fun AvatarOptionsDialog(onDismiss: () -> Unit, onFromPhoto: () -> Unit, onSearchImage: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(uiText("selectAvatar")) },
        text = {
            Column {
                IosFormRow(title = uiText("fromPhoto"), icon = Icons.Default.Photo, onClick = onFromPhoto)
                IosFormRow(title = uiText("searchImage"), icon = Icons.Default.Search, onClick = onSearchImage)
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(uiText("cancel")) } },
    )
}
