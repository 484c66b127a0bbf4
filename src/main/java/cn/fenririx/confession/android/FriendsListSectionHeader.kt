package cn.fenririx.confession.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A section heading of the chats tab: a tap toggles the section; mark-all-read shows only when
 * onMarkAllRead is given.
 */
@Composable
internal fun FriendsListSectionHeader(
    title: String,
    count: String?,
    unreadCount: Int,
    collapsed: Boolean,
    onToggleCollapsed: () -> Unit,
    onMarkAllRead: (() -> Unit)?
) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onToggleCollapsed).padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(if (collapsed) Icons.Default.ExpandMore else Icons.Default.ExpandLess, contentDescription = null, tint = appMutedText)
        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        if (count != null) {
            Text(count, color = appMutedText, style = MaterialTheme.typography.bodySmall)
        }
        UnreadBadge(unreadCount)
        Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.End) {
            if (onMarkAllRead != null) {
                TextButton(onClick = onMarkAllRead) { Text(uiText("markAllAsRead")) }
            }
        }
    }
}
