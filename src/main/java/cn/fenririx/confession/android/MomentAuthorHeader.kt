/*
 * A moment's header row: the author's avatar beside their name in semibold.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A moment's author: avatar and name; tapping either opens the author.
 */
@Composable
internal fun MomentAuthorHeader(avatar: ByteArray?, authorName: String, onOpenAuthor: () -> Unit) {
    // The clickable is on the whole Row, so the 10dp gap between avatar and name also opens the
    // author.
    Row(
        modifier = Modifier.clickable(onClick = onOpenAuthor),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar may be null. The author name is passed to AvatarImage as its fallbackText,
        // drawn at 40dp.
        AvatarImage(avatar = avatar, fallbackText = authorName, modifier = Modifier.size(40.dp))
        Text(authorName, fontWeight = FontWeight.SemiBold)
    }
}
