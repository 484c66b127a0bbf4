/*
 * Callback that writes edited text into one background attribute held in an observable list.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.snapshots.SnapshotStateList
import cn.fenririx.confession.android.data.PersonaBackgroundAttribute

internal class FriendEditorAttributeValueSetter(
    private val backgroundAttributes: SnapshotStateList<PersonaBackgroundAttribute>,
    private val index: Int,
    private val attribute: PersonaBackgroundAttribute
) : (String) -> Unit {
    override fun invoke(nextValue: String) {
        // Assigning a copy at the index records a change the list can observe; an out-of-range
        // index throws.
        backgroundAttributes[index] = attribute.copy(value = nextValue)
    }
}
