/*
 * Bundles the friend editor state into a no-argument callback that hands all of it to
 * friendEditorScreenSaveFriendAndClose when invoked.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.PersonaBackgroundAttribute
import cn.fenririx.confession.android.ui.ChatsViewModel

/**
 * canSave is a plain Boolean copied at construction, so it keeps the value from when this object
 * was built; the MutableState and list fields are holders, so the save call reads whatever they
 * contain at click time.
 */
internal class FriendEditorSaveAction(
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
) : Function0<Unit> {
    override fun invoke() {
        // Named arguments keep the many same-typed MutableState<String> values from being swapped
        // by position.
        friendEditorScreenSaveFriendAndClose(
            canSave = canSave,
            backgroundAttributes = backgroundAttributes,
            chatsViewModel = chatsViewModel,
            existing = existing,
            onBack = onBack,
            profession = profession,
            personality = personality,
            name = name,
            unnamedFriendText = unnamedFriendText,
            avatarBytes = avatarBytes,
            relationship = relationship,
            prototype = prototype,
            customPrompt = customPrompt,
            sourceType = sourceType,
            group = group
        )
    }
}
