/*
 * Shows a tappable card for one moment: an author row with avatar, name and a short date, then up
 * to three lines of the moment's text and, if present, its image. The date follows the app's
 * language setting, not the device locale.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.Moment
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * A short preview of one of the friend's moments; a tap opens it.
 */
@Composable
internal fun FriendProfileMomentPreviewCard(moment: Moment, friend: Friend, onClick: () -> Unit) {
    // Using Card's onClick makes the whole card one tap target.
    Card(onClick = onClick, shape = IosCardShape, colors = CardDefaults.cardColors(containerColor = appCardBackground)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                AvatarImage(avatar = friend.avatar, fallbackText = friend.name, modifier = Modifier.size(32.dp))
                Text(friend.name, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                // Date reads moment.timestamp as milliseconds since the epoch. The short date
                // pattern comes from the locale built from LocalAppLanguage, and the formatter is
                // created anew on each recomposition.
                Text(
                    DateFormat.getDateInstance(DateFormat.SHORT, Locale.forLanguageTag(LocalAppLanguage.current)).format(Date(moment.timestamp)),
                    color = appMutedText,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // Long text is cut to three lines and ends in an ellipsis.
            Text(moment.content, maxLines = 3, overflow = TextOverflow.Ellipsis)
            // The image is drawn only when imageData is present, at a fixed 120dp square.
            moment.imageData?.let { ByteImage(bytes = it, modifier = Modifier.size(120.dp)) }
        }
    }
}
