/*
 * Switches selection mode on and merges one moment id into the selection, reporting both through
 * callbacks.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Moment

// Enters selection mode and adds the moment to the selected ids.
private class SelectMomentAction(
    private val onSelectionModeChange: (Boolean) -> Unit,
    private val onSelectedMomentIdsChange: (List<String>) -> Unit,
    private val selectedMomentIds: List<String>,
    private val moment: Moment,
) : () -> Unit {
    override fun invoke() {
        onSelectionModeChange(true)
        // A set drops duplicates and keeps order, so [a, b] plus b stays [a, b].
        val nextIds = selectedMomentIds.toMutableSet()
        nextIds.add(moment.id)
        onSelectedMomentIdsChange(nextIds.toList())
    }
}
