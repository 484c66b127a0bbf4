/*
 * Renders one generated friend draft as a padded column showing its name, its profession and
 * relationship, its personality, and an add button. The card keeps no state of its own: the button
 * passes the same draft object back through onAddDraft, so the caller decides what adding it
 * means.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.fenririx.confession.android.data.GenerateFriendDraft

@Composable
internal fun ColumnScope.GenerateFriendDraftCard(draft: GenerateFriendDraft, onAddDraft: (GenerateFriendDraft) -> Unit) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(draft.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        // Profession and relationship share one line, joined by a middle dot, e.g. "Doctor ·
        // Neighbor".
        Text("${draft.profession} · ${draft.relationship}", color = appMutedText)
        Text(draft.personality, color = appMutedText, style = MaterialTheme.typography.bodySmall)
        OutlinedButton(onClick = { onAddDraft(draft) }) { Text(uiText("addFriend")) }
    }
}
