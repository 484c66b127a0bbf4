/*
 * Turns a short prototype description into a friend draft by asking the AI chat for one JSON
 * object and cleaning up what comes back. The input is trimmed and checked, and the prompts are
 * picked by language. The reply is parsed, unwrapped from a "friends" array when present, and
 * merged with fixed fields. The draft is then normalized and passed through a repair step.
 */
package cn.fenririx.confession.android.data

import com.google.gson.JsonNull

internal suspend fun ConfessionRepository.generateFriendFromPrototype(source: String): GenerateFriendDraft {
    // Trimming before the check means whitespace-only input fails the require call with an
    // IllegalArgumentException.
    val prototype = source.trim()
    require(prototype.isNotBlank()) { "Prototype is required" }
    val token = requireToken()
    val language = preferences.snapshot().appLanguage
    val copy = exploreFriendGenerationLocalization(language)
    // Only a normalized "zh" picks the Chinese wording. Any other code gets English wording, while
    // the localized copy strings still follow the original language.
    val isZh = normalizeAppLanguageCode(language) == "zh"
    val system = if (isZh) {
        """
            你负责生成紧凑的 AI 好友蓝图。
            只返回一个 JSON 对象，不要解释。
            内容要精炼、适合直接聊天。
            ${copy.jsonOutputRules}
            ${copy.prototypeRules}
            """.trimIndent()
    } else {
        """
            You generate a compact AI friend blueprint.
            Return one JSON object only. Do not explain.
            Keep it concise and chat-ready.
            ${copy.jsonOutputRules}
            ${copy.prototypeRules}
            """.trimIndent()
    }
    val user = if (isZh) {
        """
            围绕这个原型生成一个紧凑的好友蓝图："$prototype"。
            优先追求速度和可用性。

            只返回一个 JSON 对象，只能包含这些字段：
            {
              "name": "...",
              "profession": "...",
              "personality": "...",
              "relationship": "...",
              "customPrompt": "...",
              "prototype": "$prototype",
              ${copy.personaBackgroundAttributeSchema},
              "sourceType": "prototype"
            }

            要求：
            - personality 是一句紧凑、有画面感的摘要，不要长篇段落。
            - customPrompt 是短的兜底设定，不要大段提示词。
            - prototype 必须是该原型的规范名称，并在括号里写来源、身份、职业或时代。
            - 不要把性格或与用户的关系写进 prototype 的括号里。
            """.trimIndent()
    } else {
        """
            Build one compact friend blueprint based on this prototype: "$prototype".
            Prioritize speed and immediate usability.

            Return exactly one JSON object with only these keys:
            {
              "name": "...",
              "profession": "...",
              "personality": "...",
              "relationship": "...",
              "customPrompt": "...",
              "prototype": "$prototype",
              ${copy.personaBackgroundAttributeSchema},
              "sourceType": "prototype"
            }

            Requirements:
            - personality should be one compact, vivid summary, not a long paragraph.
            - customPrompt should be a short fallback note, not a large prompt dump.
            - prototype must be the prototype's canonical name followed by parentheses containing the best identifying source, role, profession, or era.
            - Do NOT put personality traits or the relationship-to-user inside prototype.
            """.trimIndent()
    }

    // The second value of the returned pair is ignored, so no wallet update is applied here.
    val (reply, _) = localizedAiChat(
        token = token,
        systemPrompt = system,
        conversation = listOf("user" to user),
        languageCode = language,
        maxTokens = 1100,
    )
    // An ApiException with code 502 is thrown when no JSON object can be parsed from the reply.
    val raw = parseAiJsonObjectsFromResponse(reply).firstOrNull()
        ?: throw ApiException(502, "No valid friend JSON found in AI response")
    // The model may wrap the result in a "friends" array; use its first entry then.
    val firstObject = raw.get("friends")?.asJsonArray?.firstOrNull()?.asJsonObject ?: raw
    // In a Kotlin map sum, later entries override earlier ones. The model's prototype is kept
    // unless it is missing or JSON null; for example, "prototype": null becomes the trimmed input.
    // sourceType is always forced to "prototype", whatever the model returned.
    val draft = normalizeGeneratedFriendDraft(
        firstObject.toStringMap() + (
            "prototype" to (firstObject.get("prototype")?.takeUnless { it is JsonNull }?.asString ?: prototype)
        ) + ("sourceType" to "prototype"),
        language,
    )
    // The repair pass reuses the same language and token.
    return repairGeneratedFriendDraftIfNeeded(draft, language, token)
}
