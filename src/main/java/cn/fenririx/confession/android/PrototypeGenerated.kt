/*
 * Handles a GenerateFriendDraft result by passing it, with the editor states and the values
 * captured at construction, to friendEditorScreenApplyGeneratedDraft, then clears the generating
 * flag.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import cn.fenririx.confession.android.data.GenerateFriendDraft
import cn.fenririx.confession.android.data.PersonaBackgroundAttribute

/**
 * trimmedPrototype and languageCode are plain Strings fixed when this callback is built, so a
 * later edit to the prototype state does not change what is passed along with the draft.
 */
internal class PrototypeGenerated(
    private val trimmedPrototype: String,
    private val backgroundAttributes: SnapshotStateList<PersonaBackgroundAttribute>,
    private val languageCode: String,
    private val name: MutableState<String>,
    private val profession: MutableState<String>,
    private val personality: MutableState<String>,
    private val relationship: MutableState<String>,
    private val prototype: MutableState<String>,
    private val customPrompt: MutableState<String>,
    private val sourceType: MutableState<String>,
    private val showMoreOptions: MutableState<Boolean>,
    private val isGeneratingFromPrototype: MutableState<Boolean>
) : Function1<GenerateFriendDraft, Unit> {
    override fun invoke(it: GenerateFriendDraft) {
        friendEditorScreenApplyGeneratedDraft(
            trimmedPrototype = trimmedPrototype,
            backgroundAttributes = backgroundAttributes,
            languageCode = languageCode,
            name = name,
            profession = profession,
            personality = personality,
            relationship = relationship,
            prototype = prototype,
            customPrompt = customPrompt,
            sourceType = sourceType,
            showMoreOptions = showMoreOptions,
            draft = it
        )
        // Runs only after the apply call returns, so the flag stays true while the draft is being
        // applied.
        isGeneratingFromPrototype.value = false
    }
}
