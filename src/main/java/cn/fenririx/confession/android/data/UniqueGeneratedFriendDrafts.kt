package cn.fenririx.confession.android.data

/**
 * Keeps at most requestedCount drafts, dropping those that repeat an existing friend or an earlier
 * draft (isNearDuplicateGeneratedText). Originals are compared by name, prototype drafts by the
 * prototype's name before its parentheses (else the name). A draft the request itself names is
 * kept even when such a friend exists, since the user asked for it.
 */
internal fun uniqueGeneratedFriendDrafts(
    generated: List<GenerateFriendDraft>,
    existing: List<Friend>,
    request: String,
    strictOriginalOnly: Boolean,
    requestedCount: Int,
): List<GenerateFriendDraft> {
    fun identity(name: String, prototype: String?): String =
        if (strictOriginalOnly) {
            name
        } else {
            prototype?.substringBefore('(')?.substringBefore('（')?.trim()?.takeIf { it.isNotEmpty() } ?: name
        }

    val existingKeys = existing.map { identity(it.name, it.prototype) }
    val acceptedKeys = mutableListOf<String>()
    val accepted = mutableListOf<GenerateFriendDraft>()
    for (draft in generated) {
        if (accepted.size >= requestedCount) break
        val key = identity(draft.name, draft.prototype)
        val requested = request.isNotBlank() && request.contains(key.trim(), ignoreCase = true)
        if (!requested && isNearDuplicateGeneratedText(key, existingKeys, 0.9)) continue
        if (isNearDuplicateGeneratedText(key, acceptedKeys, 0.9)) continue
        acceptedKeys += key
        accepted += draft
    }
    return accepted
}
