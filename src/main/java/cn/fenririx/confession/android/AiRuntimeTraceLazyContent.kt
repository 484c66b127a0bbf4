/*
 * Renders AI runtime trace entries as the items of a lazy list. An empty list produces a single
 * empty-state card. Otherwise a header item comes first, followed by one card per entry in reverse
 * order. Each card shows the label, category and local time, plus only those optional sections
 * that have values, with metadata flattened into sorted lines. The MutableState is read while the
 * scope is built, so assigning a new list to it rebuilds the items.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.AiRuntimeTraceEntry

/**
 * Keeps the MutableState itself, which is also handed to the header, rather than a copied list.
 */
internal class AiRuntimeTraceLazyContent(
    private val entries: MutableState<List<AiRuntimeTraceEntry>>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) = with(scope) {
        // The two branches are exclusive, so the header never appears without entries.
        if (entries.value.isEmpty()) {
            item {
                EmptyStateCard(title = uiText("aiRuntimeTrace"), message = uiText("runtimeTraceEmpty"))
            }
        } else {
            item {
                AiRuntimeTraceHeader(entries = entries)
            }
            // Newest entries first
            val visibleEntries = entries.value.asReversed()
            // Item keys come from entry.id, so ids must be unique across entries, because Compose
            // rejects duplicate keys in one lazy list. asReversed is a view over the same list, so
            // no copy is made.
            items(
                items = visibleEntries,
                    key = { entry -> entry.id },
                ) { entry ->
                    Card(shape = IosCardShape, colors = CardDefaults.cardColors(containerColor = appCardBackground)) {
                        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Weight 1 lets the label fill the remaining row width, which
                                // pushes the category name to the right edge.
                                Text(
                                    text = entry.label,
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.SemiBold,
                                    modifier = Modifier.weight(1f)
                                )
                                Text(
                                    text = entry.category.name,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = appMutedText
                                )
                            }
                            // Epoch millis are shown in the device's default zone; for example, 0
                            // in a UTC zone shows as 1970-01-01 00:00:00.
                            Text(
                                text = java.time.Instant.ofEpochMilli(entry.createdAtMillis)
                                    .atZone(java.time.ZoneId.systemDefault())
                                    .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                                style = MaterialTheme.typography.labelSmall,
                                color = appMutedText
                            )
                            // Each optional section is drawn only when its field is non-null, so
                            // absent data leaves no empty block.
                            entry.eventTier?.let { eventTier ->
                                RuntimeTraceBlock(uiText("eventTier"), eventTier.name)
                            }
                            entry.systemPrompt?.let { RuntimeTraceBlock(uiText("systemPromptLabel"), it) }
                            entry.userPrompt?.let { RuntimeTraceBlock(uiText("userPromptShapeLabel"), it) }
                            entry.stateBefore?.let { RuntimeTraceBlock(uiText("stateBefore"), it) }
                            entry.stateAfter?.let { RuntimeTraceBlock(uiText("stateAfter"), it) }
                            if (entry.metadata.isNotEmpty()) {
                                // Pairs are sorted by key and joined one per line, so {b=2, a=1}
                                // becomes "a: 1" then "b: 2".
                                RuntimeTraceBlock(
                                    uiText("metadata"),
                                    entry.metadata.entries
                                        .sortedBy { it.key }
                                        .joinToString(separator = "\n") { metadata ->
                                            val (key, value) = metadata
                                            "$key: $value"
                                        }
                                )
                            }
                        }
                    }
            }
        }
    }
}
