package cn.fenririx.confession.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The avatar with its hint; tapping the row opens the avatar options.
 */
@Composable
internal fun FriendEditorAvatarRow(avatarBytes: ByteArray?, fallback: String, onOpenAvatarOptions: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpenAvatarOptions).padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AvatarImage(avatar = avatarBytes, fallbackText = fallback, modifier = Modifier.size(56.dp))
        Text(uiText("tapAvatarToEdit"), color = appMutedText, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
    }
}
