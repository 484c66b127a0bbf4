package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import cn.fenririx.confession.android.data.GenerateFriendDraft
import cn.fenririx.confession.android.data.PersonaBackgroundAttribute
import cn.fenririx.confession.android.data.decodePersonaBackgroundAttributes

/**
 * Fills the friend editor from a draft generated from trimmedPrototype. Fields the user already
 * filled in win over the generated values; the draft's background attributes are held in its
 * personaProfileJson.
 */
internal fun friendEditorScreenApplyGeneratedDraft(
    trimmedPrototype: String,
    backgroundAttributes: SnapshotStateList<PersonaBackgroundAttribute>,
    languageCode: String,
    name: MutableState<String>,
    profession: MutableState<String>,
    personality: MutableState<String>,
    relationship: MutableState<String>,
    prototype: MutableState<String>,
    customPrompt: MutableState<String>,
    sourceType: MutableState<String>,
    showMoreOptions: MutableState<Boolean>,
    draft: GenerateFriendDraft
) {
    val mergedAttributes = mergePersonaBackgroundAttributes(
        baseAttributes = backgroundAttributes,
        generatedAttributes = decodePersonaBackgroundAttributes(draft.personaProfileJson, emptyList(), languageCode),
        languageCode = languageCode
    )
    // Fields the user already filled in win over the generated values
    val finalName = name.value.ifBlank { draft.name.ifBlank { trimmedPrototype } }
    // Chain: user value, then generated value, then a profile built from the merged
    // attributes.
    val finalProfession = profession.value.ifBlank { draft.profession.ifBlank { buildBasicProfile(mergedAttributes) } }
    val finalPersonality = personality.value.ifBlank { draft.personality.ifBlank { buildBasicPersonality(mergedAttributes) } }
    val finalRelationship = relationship.value.ifBlank { draft.relationship }
    val finalPrototype = prototype.value.ifBlank { draft.prototype.orEmpty().ifBlank { trimmedPrototype } }
    // Uses the final name and prototype, so it must come after both are resolved.
    val finalCustomPrompt = customPrompt.value.ifBlank { buildUiPrompt(finalName, finalPrototype, languageCode) }

    name.value = finalName
    profession.value = finalProfession
    personality.value = finalPersonality
    relationship.value = finalRelationship
    prototype.value = finalPrototype
    customPrompt.value = finalCustomPrompt
    // Contents are replaced in place, so holders of this list see the merged
    // attributes.
    backgroundAttributes.clear()
    backgroundAttributes.addAll(mergedAttributes)
    // Marks the friend as generated even when every field kept the user's input.
    sourceType.value = FRIEND_SOURCE_GENERATED
    showMoreOptions.value = false
}
