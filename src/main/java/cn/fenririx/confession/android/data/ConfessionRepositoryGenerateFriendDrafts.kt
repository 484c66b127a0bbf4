/*
 * Asks the AI service for a single batch of friend candidates from a user prompt and turns the
 * reply into a deduplicated list of drafts. Existing friends, a diversity seed and
 * language-specific output rules are built into the prompts, so the model can avoid repeating
 * friends the user already has. The reply is parsed, each object is normalized, drafts that look
 * like fallbacks are dropped, and the rest are deduplicated against the existing friends.
 */
package cn.fenririx.confession.android.data

import kotlinx.coroutines.flow.first

suspend fun ConfessionRepository.generateFriendDrafts(prompt: String): List<GenerateFriendDraft> {
    val token = requireToken()
    val prefs = preferences.snapshot()
    val languageOutput = exploreFriendGenerationLocalization(prefs.appLanguage)
    val isZh = normalizeAppLanguageCode(prefs.appLanguage) == "zh"
    val request = prompt.trim()
    val strictOriginalOnly = generationAllowsOriginalCharacters(request)
    // Takes the current friend list once, so the summary in the prompt and the final deduplication
    // use the same snapshot.
    val existing = friendsFlow.first()
    val requestedCount = 10
    val existingSummary = generatedFriendSummaryText(existing, normalizeAppLanguageCode(prefs.appLanguage))
    val diversitySeed = generatedFriendDiversitySeed(isZh, strictOriginalOnly)
    val previewRules = generatedFriendPreviewJsonOutputRules(languageOutput)
    val turnPrompt = if (isZh) {
        """
            为陪伴类 App 一次性生成多个高质量 AI 好友候选。
            重点是速度、可用性、相关性和去重；不要把候选拆成多轮生成。
            只返回严格 JSON 数组，不要解释，不要 Markdown。
            $previewRules
            ${languageOutput.prototypeRules}
            """.trimIndent()
    } else {
        """
            Generate multiple high-quality AI-friend candidates for a companion app in one batch.
            Prioritize speed, usability, relevance, and deduplication; do not split candidates across multiple turns.
            Return one strict JSON array only. Do not explain. Do not use Markdown.
            $previewRules
            ${languageOutput.prototypeRules}
            """.trimIndent()
    }
    val userPrompt = generatedFriendBatchPrompt(
        request,
        requestedCount,
        strictOriginalOnly,
        existingSummary,
        diversitySeed,
        languageOutput,
        previewRules,
        isZh
    )
    // With 10 requested, the limit is minOf(2200, 10 * 180 + 400) = 2200. Unlike the describe-turn
    // call, a failure here is not caught.
    val response = localizedAiChat(
        token,
        turnPrompt,
        listOf("user" to userPrompt),
        prefs.appLanguage,
        minOf(2200, requestedCount * 180 + 400)
    ).first
    // The sequence normalizes each parsed object into a draft before filtering, so the fallback
    // check sees drafts that are already normalized.
    val generated = generatedFriendObjectsFromResponse(response)
        .asSequence()
        .map { normalizeGeneratedFriendDraft(it.toStringMap(), prefs.appLanguage) }
        .filterNot { generatedFriendLooksLikeFallback(it, languageOutput) }
        .toList()
    return uniqueGeneratedFriendDrafts(
        generated,
        existing,
        request,
        strictOriginalOnly,
        requestedCount
    )
}
