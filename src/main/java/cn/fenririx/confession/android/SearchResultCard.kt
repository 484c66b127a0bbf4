/*
 * Lays out a clickable card: the caller's leading composable, then a column whose first row holds
 * the title and an optional timestamp and whose second part is the summary. Both texts go through
 * highlightedSearchText with the same query and style. A tap anywhere on the card calls onClick.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * One search hit: leading avatar, the title, the time of the hit in the app language and the
 * summary, with the query marked in both texts.
 */
@Composable
internal fun SearchResultCard(
    title: String,
    summary: String,
    highlightQuery: String,
    highlightStyle: SearchHighlightStyle,
    timeMs: Long?,
    languageCode: String,
    leading: @Composable () -> Unit,
    onClick: () -> Unit
) {
    Card(onClick = onClick, shape = IosCardShape, colors = CardDefaults.cardColors(containerColor = appCardBackground)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            leading()
            // weight(1f) gives the text column all the width left after the leading slot. Long
            // titles and summaries end in an ellipsis instead of widening the row.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The title is weighted inside its row, so the timestamp keeps its full width
                    // and the title is the one cut to a single line.
                    Text(highlightedSearchText(title, highlightQuery, highlightStyle), fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    // With a null timeMs no timestamp is drawn and the title has the whole row.
                    if (timeMs != null) {
                        // The formatter is built on each composition from languageCode rather than
                        // the device locale. An unparseable tag gives an undetermined locale. The
                        // time is shown in the device's default time zone.
                        Text(
                            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.forLanguageTag(languageCode)).format(Date(timeMs)),
                            color = appMutedText,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
                // The summary gets up to two lines before its ellipsis.
                Text(highlightedSearchText(summary, highlightQuery, highlightStyle), color = appMutedText, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
