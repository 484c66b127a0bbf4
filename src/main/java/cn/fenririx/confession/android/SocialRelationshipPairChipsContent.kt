/*
 * Renders filter chips that pick one friend pair from a debug snapshot into a shared selection
 * state. The leading chip writes null to show all pairs. Each key in availablePairKeys gets a chip
 * that writes that key. A chip is selected when the state equals its value.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.style.TextOverflow
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.SocialRelationshipDebugSnapshot

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.SocialRelationshipPairChipsContent(
    selectedPairKey: MutableState<String?>,
    snapshot: SocialRelationshipDebugSnapshot,
    unknownPairName: String,
    friends: State<List<Friend>>
) {
    // Chip that clears the pair filter
    FilterChip(
        selected = selectedPairKey.value == null,
        onClick = { selectedPairKey.value = null },
        label = { Text(uiText("allPairs")) }
    )
    // Keys keep the snapshot's order. pairTitle builds each label from the key, the friend list
    // and the given unknownPairName, and the label is cut to one ellipsised line.
    snapshot.availablePairKeys.forEach { pairKey ->
        FilterChip(
            selected = selectedPairKey.value == pairKey,
            onClick = { selectedPairKey.value = pairKey },
            label = {
                Text(
                    text = pairTitle(unknownPairName, friends, pairKey),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        )
    }
}
