/*
 * Renders the editor's save button: each composition builds a fresh FriendEditorSaveAction from
 * the current state holders and shows a FriendEditorSaveLabel inside the button.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.PersonaBackgroundAttribute
import cn.fenririx.confession.android.ui.ChatsViewModel

internal class FriendEditorSaveButton(
    private val canSave: Boolean,
    private val backgroundAttributes: SnapshotStateList<PersonaBackgroundAttribute>,
    private val chatsViewModel: ChatsViewModel,
    private val existing: Friend?,
    private val onBack: () -> Unit,
    private val profession: MutableState<String>,
    private val personality: MutableState<String>,
    private val name: MutableState<String>,
    private val unnamedFriendText: String,
    private val avatarBytes: MutableState<ByteArray?>,
    private val relationship: MutableState<String>,
    private val prototype: MutableState<String>,
    private val customPrompt: MutableState<String>,
    private val sourceType: MutableState<String>,
    private val group: MutableState<String>
) : @Composable (RowScope) -> Unit {
    /**
     * The content lambda passes its RowScope receiver on to the label through the explicit this.
     */
    @Composable
    override fun invoke(rowScope: RowScope) {
        // enabled uses the same canSave the action captured, so a disabled button never fires it;
        // because canSave is a Boolean, the button only changes state when a new instance is built
        // with a new value.
        TextButton(
            onClick = FriendEditorSaveAction(
                canSave,
                backgroundAttributes,
                chatsViewModel,
                existing,
                onBack,
                profession,
                personality,
                name,
                unnamedFriendText,
                avatarBytes,
                relationship,
                prototype,
                customPrompt,
                sourceType,
                group
            ),
            enabled = canSave,
            content = { FriendEditorSaveLabel(existing)(this) }
        )
    }
}
