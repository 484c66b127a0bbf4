/*
 * Renders the filter controls for the relationship debug list inside a titled form section: a
 * single-line search field, a row of friend chips and a row of pair chips. All three filters live
 * in caller-owned MutableState values, so whatever builds the list from the same states sees each
 * edit here. The two chip rows are filled by SocialRelationshipFlowRowContent and
 * SocialRelationshipPairChipsContent, each handed the matching selection state. A clear button
 * appears only while some filter is active and resets all three at once.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.SocialRelationshipDebugSnapshot

@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun LazyItemScope.SocialRelationshipFiltersItem(
    searchText: MutableState<String>,
    selectedFriendId: MutableState<String?>,
    selectedPairKey: MutableState<String?>,
    friends: State<List<Friend>>,
    snapshot: SocialRelationshipDebugSnapshot,
    unknownPairName: String,
) {
    IosFormSection(
        title = uiText("relationshipDebugFilters"),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Writes every keystroke straight to the shared state, so the field always shows
            // exactly what the caller holds.
            OutlinedTextField(
                value = searchText.value,
                onValueChange = { searchText.value = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text(uiText("relationshipDebugSearch")) },
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                SocialRelationshipFlowRowContent(selectedFriendId, friends)
            }
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Unlike the friend row, this row also receives the snapshot and unknownPairName
                // along with the friends list.
                SocialRelationshipPairChipsContent(selectedPairKey, snapshot, unknownPairName, friends)
            }
            // Whitespace-only search text counts as no filter, so for example "  " with no friend
            // or pair selected leaves the button hidden.
            if (selectedFriendId.value != null || selectedPairKey.value != null || searchText.value.isNotBlank()) {
                // Resets friend, pair and search together, so the condition above turns false and
                // the button is gone on the next recomposition.
                TextButton(
                    onClick = {
                        selectedFriendId.value = null
                        selectedPairKey.value = null
                        searchText.value = ""
                    },
                ) {
                    Icon(Icons.Filled.Clear, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    Text(uiText("clearFilters"))
                }
            }
        }
    }
}
