/*
 * Draws a read-only debug card as a column of text lines. The lines show counts from the friends
 * list and the runtime relation axes, the item totals of an unfiltered and a filtered snapshot,
 * and four normalized cadence tuning values. Every line is a uiText lookup by key, with the number
 * passed as its argument.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.AppPreferencesSnapshot
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.SocialRelationshipDebugSnapshot

// Overview card: friend/relation counts, item totals and the current cadence tuning values.
@Composable
internal fun LazyItemScope.SocialRelationshipDebugCardItem(
    snapshot: SocialRelationshipDebugSnapshot,
    filteredSnapshot: SocialRelationshipDebugSnapshot,
    friendsState: State<List<Friend>>,
    preferencesState: State<AppPreferencesSnapshot>
) {
    Card(
        shape = IosCardShape,
        colors = CardDefaults.cardColors(containerColor = appCardBackground)
    ) {
        // Preferences are read once, so every line below uses the same snapshot. Reading
        // State.value during composition also makes the card recompose when preferences change.
        val preferencesSnapshot = preferencesState.value
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = uiText("relationshipDebugOverview"),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            // The friends count is the live list size and shows 0 for an empty list.
            Text(
                text = uiText("friendsCount", friendsState.value.size),
                color = appMutedText
            )
            Text(
                text = uiText("relationsCount", preferencesSnapshot.runtime.socialRelationAxes.size),
                color = appMutedText
            )
            // The unfiltered total comes first and the filtered total next, each under its own
            // uiText key, so the two can be compared side by side.
            Text(
                text = uiText("relationshipDebugItems", snapshot.totalItemCount),
                color = appMutedText
            )
            Text(
                text = uiText(
                    "relationshipDebugFilteredItems",
                    filteredSnapshot.totalItemCount
                ),
                color = appMutedText
            )
            // The four normalized values are passed positionally: global candidate cooldown hours,
            // pair candidate cooldown hours, repair cooldown hours, then max stored candidates.
            // Reordering them changes which number lands in which slot of the text.
            Text(
                text = uiText(
                    "socialCadenceTuningCurrent",
                    preferencesSnapshot.runtime.socialCadenceTuningProfile.normalizedGlobalCandidateCooldownHours,
                    preferencesSnapshot.runtime.socialCadenceTuningProfile.normalizedPairCandidateCooldownHours,
                    preferencesSnapshot.runtime.socialCadenceTuningProfile.normalizedRepairCooldownHours,
                    preferencesSnapshot.runtime.socialCadenceTuningProfile.normalizedMaxStoredCandidates
                ),
                color = appMutedText
            )
        }
    }
}
