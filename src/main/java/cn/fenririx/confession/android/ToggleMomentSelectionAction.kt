/*
 * Click action that flips one moment's membership in the selection and reports the new list.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Moment

internal class ToggleMomentSelectionAction(
    private val onSelectedMomentIdsChange: (List<String>) -> Unit,
    private val selectedMomentIds: List<String>,
    private val moment: Moment
) : Function0<Unit> {
    override operator fun invoke() {
        val selected = selectedMomentIds.toMutableSet()
        // add returns false for an id already present, so that id is removed. For example,
        // selecting b in [a, b] yields [a].
        if (!selected.add(moment.id)) selected.remove(moment.id)
        onSelectedMomentIdsChange(selected.toList())
    }
}
