/*
 * Builds the next question in the describe-a-person flow by asking the AI service for one JSON
 * turn, with a locally built fallback turn ready in case anything goes wrong. The turn number is
 * clamped first, and that clamped value feeds the fallback, both prompts and the final
 * normalization. The prompts are in Chinese or English, depending on the normalized app language,
 * and include a transcript of earlier answers. A failed AI call, a response with no JSON object,
 * or an unusable object all end in the fallback turn.
 */
package cn.fenririx.confession.android.data

suspend fun ConfessionRepository.generateDescribePersonTurn(
    answers: List<DescribePersonAnswerDraft>,
    turnNumber: Int
): DescribePersonTurn {
    // This runs outside the runCatching below, so a missing token is raised to the caller rather
    // than turned into the fallback.
    val token = requireToken()
    val prefs = preferences.snapshot()
    val isZh = normalizeAppLanguageCode(prefs.appLanguage) == "zh"
    // Keeps the turn inside the 5-7 turn flow's bounds before it reaches the prompt text or the
    // generated id: 0 becomes 1 and 9 becomes 7.
    val safeTurn = turnNumber.coerceIn(1, 7)
    // Built before any network work, so every early return and every parse miss below can hand
    // back the same turn for this clamped number.
    val fallback = fallbackDescribePersonTurn(safeTurn, prefs.appLanguage)
    val answerTranscript = describePersonAnswerTranscript(answers, isZh)
    // The JSON output-language rule is added to both variants, so the model's reply language
    // follows the app setting even when the prompt is in English.
    val systemPrompt = if (isZh) {
        """
            你负责为一个高级感的 AI 好友塑造流程，一次设计一个互动问题。
            只返回一个 JSON 对象。
            不要扮演角色、导师、引导者。
            语气要简洁、温柔、高级。
            ${describePersonJsonOutputLanguageRule(prefs.appLanguage)}
            """.trimIndent()
    } else {
        """
            You design one elegant interactive question at a time for a premium AI-companion creation flow.
            Return exactly one JSON object.
            Do not roleplay as a character, mentor, or guide.
            Keep the tone concise, warm, and premium.
            ${describePersonJsonOutputLanguageRule(prefs.appLanguage)}
            """.trimIndent()
    }
    // The readiness and option-count rules here are only instructions to the model; the reply is
    // still passed through normalizeDescribePersonTurn with safeTurn below.
    val userPrompt = if (isZh) {
        """
            现在要为一个 5-7 轮的互动流程生成下一题，帮助用户一步步塑造自己心中的 AI 好友。

            当前轮次：第 $safeTurn 轮
            最少 5 轮后才能允许生成
            最多 7 轮必须收束

            已有回答：
            $answerTranscript

            到流程结束前，尽量覆盖这些维度中的大多数：
            - 身份 / 原型感
            - 气质与性格温度
            - 互动方式
            - 关系距离
            - 边界感
            - 生活场景或世界感
            - 一个最有辨识度的细节

            规则：
            - 一次只问一个问题。
            - 如果当前轮次小于 5，isReadyToGenerate 必须为 false。
            - 如果当前轮次等于 7，isReadyToGenerate 必须为 true。
            - answerMode 只能是："single_choice"、"multiple_choice"、"text"。
            - 如果不是纯文本题，必须给出 3 到 5 个 options。
            - 所有选择题都必须带 textPlaceholder，因为用户随时可以直接输入自己的想法。
            - 只有在跳过也不影响整体流程时，canSkip 才能为 true。

            只返回 JSON，只能包含这些字段：
            {
              "id": "describe-turn-$safeTurn",
              "question": "...",
              "helperText": "...",
              "answerMode": "single_choice",
              "options": [
                {"id": "opt-1", "title": "...", "subtitle": "..."}
              ],
              "textPlaceholder": "...",
              "canSkip": false,
              "isReadyToGenerate": false
            }
            """.trimIndent()
    } else {
        """
            We are building the next question in a 5-7 turn interactive flow that helps the user shape the AI friend in their mind.

            Current turn number: $safeTurn
            Minimum turns before ready: 5
            Maximum turns: 7

            Answers so far:
            $answerTranscript

            By the end of the flow, cover most of these dimensions:
            - identity / prototype signal
            - vibe and temperament
            - interaction style
            - relationship distance
            - boundaries
            - life scene or world context
            - one distinctive detail

            Rules:
            - Ask only one question.
            - If turn number is below 5, isReadyToGenerate must be false.
            - If turn number is 7, isReadyToGenerate must be true.
            - answerMode must be one of: "single_choice", "multiple_choice", "text".
            - If answerMode is not "text", provide 3 to 5 options.
            - Even for selection questions, include textPlaceholder because the user can always type their own answer.
            - canSkip should be true only when the flow would still make sense without this answer.

            Return JSON with exactly these keys:
            {
              "id": "describe-turn-$safeTurn",
              "question": "...",
              "helperText": "...",
              "answerMode": "single_choice",
              "options": [
                {"id": "opt-1", "title": "...", "subtitle": "..."}
              ],
              "textPlaceholder": "...",
              "canSkip": false,
              "isReadyToGenerate": false
            }
            """.trimIndent()
    }
    // A failed AI call falls back to the locally built turn.
    val response = runCatching {
        // Only the first element of the returned pair is used as the raw response text.
        localizedAiChat(
            token,
            systemPrompt,
            listOf("user" to userPrompt),
            prefs.appLanguage,
            520
        ).first
    }.getOrElse { return fallback }
    // Only the first JSON object found in the response is used; if none is found, the fallback is
    // returned, and the parsed object is built on top of the fallback before being normalized for
    // safeTurn.
    return parseAiJsonObjectsFromResponse(response).firstOrNull()
        ?.let { element ->
            normalizeDescribePersonTurn(
                describePersonTurnFromJson(element, fallback),
                safeTurn,
                fallback
            )
        }
        ?: fallback
}
