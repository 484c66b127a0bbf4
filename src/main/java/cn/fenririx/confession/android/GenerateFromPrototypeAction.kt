package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import cn.fenririx.confession.android.data.PersonaBackgroundAttribute
import cn.fenririx.confession.android.ui.ExploreViewModel

/**
 * Click handler that fills the friend editor from a generated persona. trimmedPrototype is fixed
 * when this object is built.
 */
internal class GenerateFromPrototypeAction(
    private val clearInputFocus: () -> Unit,
    private val exploreViewModel: ExploreViewModel,
    private val trimmedPrototype: String,
    private val isGeneratingFromPrototype: MutableState<Boolean>,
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
    private val errorOccurredText: String,
    private val editorErrorMessage: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        clearInputFocus()
        // Set before the request so the button shows progress until a success or error callback
        // clears it.
        isGeneratingFromPrototype.value = true
        exploreViewModel.generateFriendFromPrototype(
            trimmedPrototype,
            { result ->
                val mergedAttributes = mergePersonaBackgroundAttributes(
                    baseAttributes = backgroundAttributes,
                    generatedAttributes = result.backgroundAttributes,
                    defaultCategory = cn.fenririx.confession.android.data.PERSONA_CATEGORY_BASIC_BACKGROUND,
                    languageCode = languageCode
                )
                // Fields the user already filled in win over the generated values
                val finalName = name.value.ifBlank { result.name.ifBlank { trimmedPrototype } }
                // Chain: user value, then generated value, then a profile built from the merged
                // attributes.
                val finalProfession = profession.value.ifBlank { result.profession.ifBlank { buildBasicProfile(mergedAttributes) } }
                val finalPersonality = personality.value.ifBlank { result.personality.ifBlank { buildBasicPersonality(mergedAttributes) } }
                // Falls back to finalProfession, so it must be computed after that line.
                val finalRelationship = relationship.value.ifBlank { result.relationship.ifBlank { finalProfession } }
                val finalPrototype = prototype.value.ifBlank { result.prototypeName.ifBlank { trimmedPrototype } }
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
                // Cleared last, after all fields are written.
                isGeneratingFromPrototype.value = false
            },
            GenerateErrorHandler(errorOccurredText, editorErrorMessage, isGeneratingFromPrototype)
        )
    }
}
