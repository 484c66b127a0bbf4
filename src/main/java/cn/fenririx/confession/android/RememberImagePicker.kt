package cn.fenririx.confession.android

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * The photo picker the screens share: a picked image's bytes go to onPicked (null where the file
 * can't be opened); a cancelled pick calls nothing.
 */
@Composable
internal fun rememberImagePicker(onPicked: (ByteArray?) -> Unit): ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?> {
    val context = LocalContext.current
    return rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) onPicked(context.contentResolver.openInputStream(uri)?.use { it.readBytes() })
    }
}
