/*
 * Lays out the trailing end of a chat row as a right-aligned column: a short, locale-formatted
 * time over the unread badge.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/** The right end of a chat row: the last message's time (none without a message) over the unread count. */
@Composable
internal fun ChatListItemTrailing(lastMessageTime: Long?, languageCode: String, unreadCount: Int) {
    Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (lastMessageTime != null) {
            // The time uses DateFormat's SHORT time style in the locale of languageCode. The Long
            // is epoch milliseconds, wrapped in Date, so only the clock time shows and never the
            // day.
            Text(
                DateFormat.getTimeInstance(DateFormat.SHORT, Locale.forLanguageTag(languageCode)).format(Date(lastMessageTime)),
                color = appMutedText,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The badge is placed for every count, including zero. Whether it shows anything at zero
        // is up to UnreadBadge.
        UnreadBadge(unreadCount)
    }
}
