/*
 * The explore tab builds one tappable card per entry from a short list. Each entry pairs an icon
 * and a title and subtitle with the callback the card runs when pressed. The tab holds no state
 * beyond its scroll position, and navigation is left to the two callbacks.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The explore tab: the two ways to make a friend, from a prompt or through questions.
 */
@Composable
internal fun ExploreTab(onOpenGenerateFriends: () -> Unit, onOpenDescribePerson: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Each entry is a Triple of icon, title-and-subtitle pair and click handler, destructured
        // below. Adding an entry means adding one Triple, and the list order is the order on
        // screen.
        listOf(
            Triple(Icons.Default.AutoAwesome, uiText("generateFriend") to uiText("generateFriendEntrySubtitle"), onOpenGenerateFriends),
            Triple(Icons.Default.QuestionAnswer, uiText("describePerson") to uiText("describePersonEntrySubtitle"), onOpenDescribePerson),
        ).forEach { (icon, texts, onClick) ->
            Card(onClick = onClick, shape = IosCardShape, colors = CardDefaults.cardColors(containerColor = appCardBackground)) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both icons carry no content description, because the card's title text
                    // already says what the card does.
                    Icon(icon, contentDescription = null, tint = IosBlue)
                    // weight(1f) gives the texts all the width left over, which pushes the arrow
                    // to the trailing edge and lets long subtitles wrap instead of shifting it.
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(texts.first, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                        Text(texts.second, color = appMutedText, style = MaterialTheme.typography.bodySmall)
                    }
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = appMutedText)
                }
            }
        }
    }
}
