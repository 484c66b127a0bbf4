/*
 * A right-aligned text button that toggles the displayed moments in or out of the selection. It
 * holds no state of its own: the caller passes isAllDisplayedSelected and the current ids, and
 * gets the new list back through onSelectedMomentIdsChange.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import cn.fenririx.confession.android.data.Moment

/**
 * Selects every displayed moment, or, when all of them are selected, deselects them; moments
 * selected beyond the displayed ones are kept either way.
 */
@Composable
internal fun MomentsTabSelectAllHeader(
    selectedMomentIds: List<String>,
    onSelectedMomentIdsChange: (List<String>) -> Unit,
    isAllDisplayedSelected: Boolean,
    displayedMoments: List<Moment>,
) {
    val displayedIds = displayedMoments.map { it.id }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
    ) {
        // Example: selected [a, x] and displayed [a, b], not all selected, gives [a, x, a,
        // b].distinct() = [a, x, b], keeping the first order. Selected [a, b, x] with all
        // displayed selected gives [x].
        TextButton(
            onClick = {
                onSelectedMomentIdsChange(
                    if (isAllDisplayedSelected) selectedMomentIds - displayedIds.toSet() else (selectedMomentIds + displayedIds).distinct()
                )
            },
        ) {
            Text(if (isAllDisplayedSelected) uiText("deselectAll") else uiText("selectAll"))
        }
    }
}
