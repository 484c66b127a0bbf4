package cn.fenririx.confession.android.data

import com.google.gson.JsonObject

/**
 * When a visible field of the draft is not in the app language (exploreVisibleFieldsNeedRepair),
 * one AI call rewrites the visible fields into it; the other fields stay, and a field the draft
 * lacks is not added. A reply without a JSON object leaves the draft as it was.
 */
internal suspend fun ConfessionRepository.repairGeneratedFriendDraftIfNeeded(
    draft: GenerateFriendDraft,
    languageCode: String,
    token: String,
): GenerateFriendDraft {
    if (!exploreVisibleFieldsNeedRepair(draft, languageCode)) return draft
    val outputLabel = appLanguageOption(languageCode).outputLabel
    val current = JsonObject().apply {
        addProperty("name", draft.name)
        addProperty("profession", draft.profession)
        addProperty("personality", draft.personality)
        addProperty("relationship", draft.relationship)
        draft.prototype?.let { addProperty("prototype", it) }
        draft.customPrompt?.let { addProperty("customPrompt", it) }
    }
    val system = """
        You rewrite the visible fields of an AI friend blueprint in $outputLabel.
        Return one JSON object only. Do not explain.
        Keep the meaning and tone; keep proper nouns and work titles recognizable.
        """.trimIndent()
    val user = listOf(
        "Return exactly one JSON object with only these keys, every value in $outputLabel:",
        """{"name": "...", "profession": "...", "personality": "...", "relationship": "...", "prototype": "...", "customPrompt": "..."}""",
        "",
        "Current values:",
        current.toString(),
    ).joinToString("\n")
    val reply = localizedAiChat(token, system, listOf("user" to user), languageCode, 700).first
    val repaired = parseAiJsonObjectsFromResponse(reply).firstOrNull()?.toStringMap() ?: return draft
    fun field(key: String, value: String): String = repaired[key]?.trim()?.takeIf { it.isNotEmpty() } ?: value
    return draft.copy(
        name = field("name", draft.name),
        profession = field("profession", draft.profession),
        personality = field("personality", draft.personality),
        relationship = field("relationship", draft.relationship),
        prototype = draft.prototype?.let { field("prototype", it) },
        customPrompt = draft.customPrompt?.let { field("customPrompt", it) },
    )
}
