/*
 * A full-width clickable card for one moment. It shows up to three lines of content, the image
 * when one is stored, and a line of counts. A tap calls the caller's onClick.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Moment

/**
 * A short card of one of the user's moments: text, image and counts; tapping it opens the moment.
 */
@Composable
internal fun SelfMomentPreviewCard(moment: Moment, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = IosCardShape,
        colors = CardDefaults.cardColors(containerColor = appCardBackground),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Content longer than three lines ends in an ellipsis.
            Text(moment.content, maxLines = 3, overflow = TextOverflow.Ellipsis)
            // Without imageData no space is reserved. With it, the image is 160dp high across the
            // card's width.
            moment.imageData?.let { ByteImage(bytes = it, modifier = Modifier.fillMaxWidth().height(160.dp)) }
            // momentStats is filled with the sizes of the likes, dislikes and comments lists in
            // that order, for example 3, 0 and 5.
            Text(
                uiText("momentStats", moment.likes.size, moment.dislikes.size, moment.comments.size),
                color = appMutedText,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
