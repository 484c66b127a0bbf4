/*
 * Builds language-specific system and user prompts from the stored app language and the answer
 * transcript, and asks the model once. The first JSON object of the reply becomes a normalized and
 * possibly repaired friend draft, plus a reveal card. The card falls back field by field to the
 * draft, so a reply without a reveal object still yields a full card except its tags.
 */
package cn.fenririx.confession.android.data

/**
 * Builds the friend revealed at the end of the describe-person flow from the answers, with one AI
 * call. Throws ApiException 502 when the reply holds no JSON object; the view model then keeps the
 * answers so the user can try again.
 */
suspend fun ConfessionRepository.generateDescribePersonResult(
    answers: List<DescribePersonAnswerDraft>
): DescribePersonGenerationResult {
    // The same token is used for the chat call and for the draft repair below.
    val token = requireToken()
    // The language is read once from a snapshot and then used for every prompt, the normalization
    // and the repair, so a change during the call cannot mix languages.
    val language = preferences.snapshot().appLanguage
    // copy supplies the JSON output rules and the persona background schema, which are spliced
    // into both language variants.
    val copy = exploreFriendGenerationLocalization(language)
    // Only a code that normalizes to "zh" gets the Chinese prompts; any other language gets the
    // English ones.
    val isZh = normalizeAppLanguageCode(language) == "zh"
    val answerTranscript = describePersonAnswerTranscript(answers, isZh)
    // The system prompt asks for nothing but one JSON object and forbids roleplay and explanation,
    // because the parsing below looks only for JSON objects in the reply.
    val systemPrompt = if (isZh) {
        """
            你根据用户在互动问答中的回答，塑造一个完整、可以直接聊天的 AI 好友。
            只返回一个 JSON 对象，不要解释。
            不要扮演角色、导师、引导者。
            ${copy.jsonOutputRules}
            """.trimIndent()
    } else {
        """
            You shape one complete, chat-ready AI friend from the user's answers in an interactive flow.
            Return one JSON object only. Do not explain.
            Do not roleplay as a character, mentor, or guide.
            ${copy.jsonOutputRules}
            """.trimIndent()
    }
    // The user prompt lists the exact keys to return, and the reveal object's keys match the
    // revealText lookups below.
    val userPrompt = if (isZh) {
        """
            只返回一个 JSON 对象，只能包含这些字段：
            {
              "name": "...",
              "profession": "...",
              "personality": "...",
              "relationship": "...",
              "customPrompt": "...",
              ${copy.personaBackgroundAttributeSchema},
              "reveal": {
                "title": "...",
                "subtitle": "...",
                "vibeTags": ["...", "...", "..."],
                "relationshipLine": "...",
                "summary": "..."
              }
            }

            用户的回答：
            $answerTranscript

            要求：
            - 忠实于用户的回答；用户没说到的地方，补上与之相符的具体细节。
            - personality 是一句紧凑、有画面感的摘要；customPrompt 是短的兜底设定。
            - reveal 是揭晓卡片：title 是名字或称呼，subtitle 是一句身份描述，vibeTags 是 3 个气质短词，relationshipLine 是一句你们之间的关系，summary 是两三句介绍。
            """.trimIndent()
    } else {
        """
            Return exactly one JSON object with only these keys:
            {
              "name": "...",
              "profession": "...",
              "personality": "...",
              "relationship": "...",
              "customPrompt": "...",
              ${copy.personaBackgroundAttributeSchema},
              "reveal": {
                "title": "...",
                "subtitle": "...",
                "vibeTags": ["...", "...", "..."],
                "relationshipLine": "...",
                "summary": "..."
              }
            }

            The user's answers:
            $answerTranscript

            Requirements:
            - Stay faithful to the answers; where they say nothing, add concrete details that fit them.
            - personality should be one compact, vivid summary; customPrompt a short fallback note.
            - reveal is the reveal card: title is their name or how they are called, subtitle one line of identity, vibeTags three short vibe words, relationshipLine one line about the two of you, summary two or three sentences.
            """.trimIndent()
    }
    // Only the reply text of the returned pair is used here.
    val reply = localizedAiChat(token, systemPrompt, listOf("user" to userPrompt), language, 1400).first
    // Only the first JSON object counts; any later objects in the reply are ignored.
    val raw = parseAiJsonObjectsFromResponse(reply).firstOrNull()
        ?: throw ApiException(502, "No valid friend JSON found in AI response")
    // sourceType is always "describe_person", whatever the model wrote.
    val draft = repairGeneratedFriendDraftIfNeeded(
        normalizeGeneratedFriendDraft(raw.toStringMap() + ("sourceType" to "describe_person"), language),
        language,
        token,
    )
    // Each missing reveal field is taken from the draft; missing tags stay empty.
    val reveal = raw.get("reveal")?.asJsonObjectOrNull()
    // A reveal field counts only as a non-blank trimmed string, so "title": "  " falls back to
    // draft.name.
    fun revealText(key: String): String? = reveal?.get(key)?.asStringOrNull()?.trim()?.takeIf { it.isNotEmpty() }
    // vibeTags keeps only non-blank strings from an array, and a missing or non-array value gives
    // an empty list; the three tags the prompt asks for are not enforced.
    return DescribePersonGenerationResult(
        draft = draft,
        reveal = DescribePersonRevealModel(
            title = revealText("title") ?: draft.name,
            subtitle = revealText("subtitle") ?: draft.profession,
            vibeTags = reveal?.get("vibeTags")?.takeIf { it.isJsonArray }?.asJsonArray
                ?.mapNotNull { it.asStringOrNull()?.trim()?.takeIf(String::isNotEmpty) }
                .orEmpty(),
            relationshipLine = revealText("relationshipLine") ?: draft.relationship,
            summary = revealText("summary") ?: draft.personality,
        ),
    )
}
