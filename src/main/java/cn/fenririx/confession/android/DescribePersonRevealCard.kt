/*
 * Shows a finished result as a card. The reveal part of the result supplies the texts, and the
 * draft part is used only as a fallback name. The three buttons just call back to the caller,
 * which decides what adding, adjusting and restarting do.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.DescribePersonGenerationResult

/**
 * The person the answers produced, with the actions: open them in the editor, go back to the
 * answers, or start over.
 */
@Composable
internal fun DescribePersonRevealCard(
    result: DescribePersonGenerationResult,
    onAdd: () -> Unit,
    onAdjust: () -> Unit,
    onRestart: () -> Unit,
) {
    val reveal = result.reveal
    Card(shape = IosCardShape, colors = CardDefaults.cardColors(containerColor = appCardBackground)) {
        Column(modifier = Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(uiText("describePersonRevealBadge"), color = IosBlue, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
            // A blank or whitespace-only reveal title falls back to the draft's name, so the
            // heading shows a name whenever the draft has one.
            Text(reveal.title.ifBlank { result.draft.name }, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            // Each optional part is left out when it is blank or empty rather than shown as an
            // empty line. Vibe tags are joined into one line with a middle dot, so the tags calm
            // and witty read "calm · witty".
            if (reveal.subtitle.isNotBlank()) Text(reveal.subtitle, color = appMutedText)
            if (reveal.vibeTags.isNotEmpty()) Text(reveal.vibeTags.joinToString(" · "), color = IosBlue, style = MaterialTheme.typography.bodySmall)
            if (reveal.relationshipLine.isNotBlank()) Text(reveal.relationshipLine)
            // The summary heading is shown only together with a non-blank summary, never on its
            // own.
            if (reveal.summary.isNotBlank()) {
                Text(uiText("describePersonSummaryTitle"), fontWeight = FontWeight.SemiBold)
                Text(reveal.summary, color = appMutedText)
            }
            // Buttons are stacked in order of weight: a filled primary, an outlined secondary and
            // a text-only restart.
            Button(onClick = onAdd, modifier = Modifier.fillMaxWidth()) { Text(uiText("describePersonEditResult")) }
            OutlinedButton(onClick = onAdjust, modifier = Modifier.fillMaxWidth()) { Text(uiText("describePersonBackToAnswers")) }
            TextButton(onClick = onRestart, modifier = Modifier.fillMaxWidth()) { Text(uiText("describePersonStartOver")) }
        }
    }
}
