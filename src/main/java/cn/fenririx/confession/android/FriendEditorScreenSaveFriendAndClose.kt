/*
 * Builds a Friend from the editor's state holders, hands it to ChatsViewModel.saveFriend and then
 * closes the editor through onBack. Because the result comes from copy, an existing friend keeps
 * every field the editor does not set, and a new friend starts from Friend(name = "") with the
 * other fields at their defaults.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.PersonaBackgroundAttribute
import cn.fenririx.confession.android.data.encodePersonaBackgroundAttributes
import cn.fenririx.confession.android.ui.ChatsViewModel

/**
 * Saves the edited friend, a new one when existing is null, and closes the editor. Does nothing
 * unless canSave. Blank optional fields are stored as null; the background attributes are stored
 * in the friend's personaProfileJson.
 */
internal fun friendEditorScreenSaveFriendAndClose(
    canSave: Boolean,
    backgroundAttributes: SnapshotStateList<PersonaBackgroundAttribute>,
    chatsViewModel: ChatsViewModel,
    existing: Friend?,
    onBack: () -> Unit,
    profession: MutableState<String>,
    personality: MutableState<String>,
    name: MutableState<String>,
    unnamedFriendText: String,
    avatarBytes: MutableState<ByteArray?>,
    relationship: MutableState<String>,
    prototype: MutableState<String>,
    customPrompt: MutableState<String>,
    sourceType: MutableState<String>,
    group: MutableState<String>
) {
    // When canSave is false, nothing is saved and onBack is not called, so the editor stays open.
    if (!canSave) return
    // Name, profession, personality and relationship are trimmed, but the last three stay as empty
    // strings rather than null. Group and sourceType are only tested for blankness and are stored
    // untrimmed, so " Work " is kept as it is.
    val friend = (existing ?: Friend(name = "")).copy(
        name = name.value.trim().ifBlank { unnamedFriendText },
        avatar = avatarBytes.value,
        profession = profession.value.trim(),
        personality = personality.value.trim(),
        relationship = relationship.value.trim(),
        prototype = prototype.value.trim().ifBlank { null },
        customPrompt = customPrompt.value.trim().ifBlank { null },
        group = group.value.ifBlank { null },
        personaProfileJson = encodePersonaBackgroundAttributes(backgroundAttributes.toList()),
        sourceType = sourceType.value.ifBlank { null }
    )
    // The save is issued before the editor is closed.
    chatsViewModel.saveFriend(friend)
    onBack()
}
