/*
 * Callback that moves one background attribute a step toward the start of the list, from index to
 * index - 1.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.snapshots.SnapshotStateList
import cn.fenririx.confession.android.data.PersonaBackgroundAttribute

internal class FriendEditorMoveUpAction(
    private val backgroundAttributes: SnapshotStateList<PersonaBackgroundAttribute>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        backgroundAttributes.moveBackgroundAttribute(index, index - 1)
    }
}
