/*
 * Asks the AI chat for a character-building reply and returns only its text. The prior turns are
 * sent in the user's app language, ending with the prompt as a user turn.
 */
package cn.fenririx.confession.android.data

internal suspend fun ConfessionRepository.describePerson(
    history: List<DescribePersonChatTurn>,
    prompt: String
): String {
    val token = requireToken()
    val language = preferences.snapshot().appLanguage
    val lastTurn = history.lastOrNull()
    // The prompt is only appended when it is not already the last user turn
    val replyTurns = if (lastTurn?.role == "user" && lastTurn.content.trim() == prompt.trim()) {
        emptyList()
    } else {
        listOf("user" to prompt)
    }
    // Replies are capped at 420 tokens, and .first takes the text component of the result.
    return localizedAiChat(
        token = token,
        systemPrompt = "You are a vivid character-construction assistant. Respond naturally, ask clarifying questions when useful, and help the user shape a believable person.",
        conversation = history.map { it.role to it.content } + replyTurns,
        languageCode = language,
        maxTokens = 420
    ).first
}
