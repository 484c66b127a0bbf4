/*
 * Asks the AI chat to write a short signature for one friend, in English or Chinese depending on
 * the app language. It loads the friend, the token and a preferences snapshot. It then builds a
 * prompt from profile fields and up to seven recent diary lines and wraps that prompt in the
 * friend's system prompt. Finally it stores the trimmed reply among the runtime signatures and
 * returns it.
 */
package cn.fenririx.confession.android.data

suspend fun ConfessionRepository.generateFriendSignature(friendId: String): String {
    // A missing friend fails with a 404 ApiException before any token lookup or network call.
    val friend = dao.getFriend(friendId)?.let { friendFromEntity(it) } ?: throw ApiException(404, "Friend not found")
    val token = requireToken()
    val snapshot = preferences.snapshot()
        val language = normalizeAppLanguageCode(snapshot.appLanguage)
        val isEnglish = language == "en"
        // A stored runtime intimacy takes priority; the friend's initial intimacy is used only
        // when none is recorded.
        val intimacy = snapshot.runtime.friendIntimacy[friendId] ?: friend.initialIntimacy
    // If there are no diary events, the text is blank, so a placeholder line is used and the
    // prompt never shows an empty section.
    val diary = recentDiaryEventsForPrompt(friendId, snapshot.runtime, language)
        .take(7)
        .joinToString("\n", transform = DiaryLineFormatter)
        .ifBlank { if (isEnglish) "- No recent diary yet." else "- 暂无近期日记。" }

        val prompt = if (isEnglish) {
            """
            Please generate a personality signature for ${friend.name}.

            Basic information:
            - Profession: ${friend.profession}
            - Personality: ${friend.personality}
            - Relationship: ${friend.relationship}
            ${friend.prototype?.let { "- Prototype: $it" }.orEmpty()}
            Recent diary:
            $diary

            Please generate a short, unique signature (1-2 sentences) that matches this person's personality and characteristics. Only return the signature content, no other explanations.

            IMPORTANT: You MUST generate the signature in English only.
            """.trimIndent()
        } else {
            """
            请为${friend.name}生成一个个性签名。

            基本信息：
            - 职业：${friend.profession}
            - 性格：${friend.personality}
            - 关系：${friend.relationship}
            ${friend.prototype?.let { "- 原型：$it" }.orEmpty()}
            近期日记：
            $diary

            请生成一个简短、有个性的签名（1-2句话），要符合这个人的性格和特点。只返回签名内容，不要其他说明。
            """.trimIndent()
        }
        val instruction = if (isEnglish) {
            "Now you need to generate a personality signature, it should be short, unique, and match your personality traits. IMPORTANT: You MUST generate the signature in English only."
        } else {
            "现在你要生成一个个性签名，要简短、有个性，符合你的性格特点。"
        }
        val systemInstruction = buildFriendSystemPrompt(friend, intimacy, prompt, language, snapshot.runtime) + "\n\n" + instruction

        // Only the first element of the returned pair is used. A blank reply falls back to a fixed
        // default, so no empty signature is ever stored.
        val signature = localizedAiChat(token, systemInstruction, listOf("user" to prompt), language, 220)
            .first
            .trim()
            .ifBlank { if (isEnglish) "Quietly present, unmistakably their own." else "安静地在场，又有清晰的自我。" }
        preferences.updateRuntime(FriendSignatureRuntimeUpdate(friendId, signature))
        return signature
}
