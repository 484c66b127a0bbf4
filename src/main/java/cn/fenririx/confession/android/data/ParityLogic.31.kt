/*
 * Picks a persona for a fallback moment post, builds that post's prompt, screens generated text
 * against earlier texts, and turns direct, group and proactive chat replies into ordered message
 * bubbles. Moment selection reads only RuntimeMetadata and caller-supplied lambdas. Direct replies
 * go through sanitizing, reply-shape inference, splitting, bubble-count normalization, the emoji
 * habit and a final sanitize, in that order. Proactive replies are deduplicated segment by segment
 * against recent AI texts and against segments already kept. The only shared state is the
 * immutable sentence regex.
 */
package cn.fenririx.confession.android.data

import java.text.Normalizer
import java.util.Locale
import kotlin.math.min

// Top-level helpers that choose a fallback persona moment, build its prompt, check
// generated text for near-duplicates, and split and tidy direct and proactive chat
// replies into bubbles. The following members are declared elsewhere in this file
// and are used here:
//
// private fun normalizeDirectChatBubbleCount(segments: List<String>, targetRange: IntRange): List<String>
// private fun directChatBubbleTargetRange(userText: String, responseText: String, replyShape: ReplyShape): IntRange
// fun sanitizeDirectChatBubbleContent(text: String): String
// private fun personaRuntimeModeForFriend(friend: Friend): PersonaRuntimeMode
// fun normalizeAppLanguageCode(raw: String?): String
// fun appLanguageOption(raw: String?): AppLanguageOption
// fun defaultEmojiStyleForFriend(friend: Friend): EmojiStyle
// fun applyEmojiHabitToBubbles(bubbles: List<String>, style: EmojiStyle, replyShape: ReplyShape, runtimeMode: PersonaRuntimeMode): List<String>
// fun inferReplyShape(userText: String, replyText: String): ReplyShape
// private fun containsCjk(text: String): Boolean
// private fun dailyCountsFor(counts: Map<String, Int>, trackDateMillis: Long?, nowMillis: Long): Map<String, Int>

private val sentenceBoundaryRegex = Regex("""[^。！？.!?\n]+[。！？.!?]+""")

/**
 * Returns the single best candidate or null when nobody qualifies. A friend qualifies when not
 * excluded from automatic social activity, not already due a life moment, under two automatic
 * moments today, and allowed to publish. Friends with no recorded daily moment sort as
 * Long.MIN_VALUE and so come first; ties go to the higher share drive, then case-insensitive name,
 * then id.
 */
fun selectPersonaFallbackMomentCandidate(
    friends: List<Friend>,
    runtime: RuntimeMetadata,
    nowMillis: Long,
    dueLifeMomentFriendIds: Set<String>,
    publicShareDriveForFriend: (Friend) -> Int,
    canPublishForFriend: (Friend) -> Boolean
): Friend? {
    val dailyCounts = dailyCountsFor(runtime.autoMomentCountToday, runtime.autoMomentCountTrackDate, nowMillis)
    // The sequence is lazy, so publicShareDriveForFriend is only called for friends that passed
    // every filter.
    return friends
        .asSequence()
        .filterNot { it.isAutomaticSocialExcluded() }
        .filter { it.id !in dueLifeMomentFriendIds }
        .filter { (dailyCounts[it.id] ?: 0) < 2 }
        .filter { canPublishForFriend(it) }
        .map { it to publicShareDriveForFriend(it) }
        .sortedWith(
            compareBy<Pair<Friend, Int>> { runtime.lastDailyMomentTime[it.first.id] ?: Long.MIN_VALUE }
                .thenByDescending { it.second }
                .thenBy { it.first.name.lowercase() }
                .thenBy { it.first.id }
        )
        .firstOrNull()
        ?.first
}

/**
 * Returns two strings: the instruction block first, then the persona block. A friend with no mood
 * entry is described as "neutral / 50".
 */
fun personaFallbackMomentPrompt(friend: Friend, runtime: RuntimeMetadata, languageCode: String?): PersonaFallbackMomentPrompt {
    val outputLanguage = appLanguageOption(languageCode)
    val normalizedLanguage = normalizeAppLanguageCode(languageCode)
    val mood = runtime.friendMoods[friend.id]
    val moodSummary = if (mood == null) "neutral / 50" else "${mood.mood} / ${mood.intensity}"
    // Uses the last three memory entries for the normalized language, joined with "; ", and treats
    // a blank join as missing. When the Chinese memory is missing, the English memory is tried,
    // then "none".
    val memorySource = if (normalizedLanguage == "zh") {
        runtime.friendChatMemoryZh[friend.id]?.takeLast(3)?.joinToString("; ")?.takeIf { it.isNotBlank() }
    } else {
        runtime.friendChatMemoryEn[friend.id]?.takeLast(3)?.joinToString("; ")?.takeIf { it.isNotBlank() }
    }
    val memorySummary = memorySource
        ?: runtime.friendChatMemoryEn[friend.id]?.takeLast(3)?.joinToString("; ")?.takeIf { it.isNotBlank() }
        ?: "none"

    return PersonaFallbackMomentPrompt(
        """
            Write a short natural social post in character as ${friend.name}.
            Output language: ${outputLanguage.outputLabel} only.
            This is a low-frequency persona/state/memory reflection fallback, not a life-event recap.
            It may be a small thought, aesthetic observation, relationship feeling, work or interest reflection, or light self-observation.
            Stay specific to the persona, current mood, relationship state, and memory.
            Do not sound like a system prompt, do not explain being an AI, and do not write generic inspirational filler.
            Treat relationship state as subtle background only; let it influence tone without narrating relationship changes as events.
            Emoji are optional and should appear only when they naturally fit.
            """.trimIndent(),
        """
            Persona:
            Name: ${friend.name}
            Profession: ${friend.profession}
            Personality: ${friend.personality}
            Relationship to user: ${friend.relationship}
            Current mood signal: $moodSummary
            Memory hints: $memorySummary

            Create one brief reflective moment post, 1-3 lines.
            """.trimIndent()
    )
}

/**
 * Falls back when polishing leaves nothing, or when English output still contains CJK characters.
 * The fallback text itself is returned without either check.
 */
fun polishGeneratedPersonaFallbackMomentText(raw: String, fallback: String, languageCode: String?): String {
    val polished = GeneratedSocialTextPolicy.polishMomentSocialText(raw).ifBlank { fallback }
    return if (normalizeAppLanguageCode(languageCode) == "en" && containsCjk(polished)) {
        fallback
    } else {
        polished
    }
}

fun isNearDuplicateMomentContent(candidate: String, existingContents: List<String>, threshold: Double): Boolean =
    isNearDuplicateGeneratedText(candidate, existingContents, threshold)

/**
 * An empty normalized candidate counts as a duplicate, so callers drop it, while empty existing
 * texts are skipped. For example, "Hello!" against "hello world" normalizes to "hello" inside
 * "helloworld" and matches by containment before any similarity is computed.
 */
fun isNearDuplicateGeneratedText(candidate: String, existingTexts: List<String>, threshold: Double): Boolean {
    val normalizedCandidate = normalizedGeneratedText(candidate)
    if (normalizedCandidate.isEmpty()) return true
    return existingTexts.any { existing ->
        val normalizedExisting = normalizedGeneratedText(existing)
        if (normalizedExisting.isEmpty()) return@any false
        normalizedCandidate.contains(normalizedExisting) ||
            normalizedExisting.contains(normalizedCandidate) ||
            calculateCharacterJaccardSimilarity(normalizedCandidate, normalizedExisting) >= threshold
    }
}

fun proactivePrivateChatBubblesFromCandidate(
    candidateText: String,
    recentAiTexts: List<String>,
    fallbackText: String,
    duplicateThreshold: Double = 0.72
): List<String> {
    val polished = GeneratedSocialTextPolicy.polishProactiveChatText(candidateText).ifBlank { fallbackText.trim() }
    if (polished.isBlank()) return emptyList()

    // Collapses runs of whitespace only when the text has several non-blank lines; a single-line
    // result is kept whole and just trimmed.
    val segments = polished
        .lineSequence()
        .map { it.replace(Regex("""\s{2,}"""), " ").trim() }
        .filter { it.isNotBlank() }
        .toList()
        .let { parsed -> if (parsed.size > 1) parsed else listOf(polished.trim()).filter { it.isNotEmpty() } }

    val accepted = mutableListOf<String>()
    LifeExpressionCadence.capActiveChatSegments(segments).forEach { segment ->
        val exhausted = accepted.size > 0
        // Already accepted segments are part of the comparison, so a line repeated within one
        // reply is kept only once.
        val otherTexts = recentAiTexts + accepted
        val threshold = if (exhausted) maxOf(duplicateThreshold, 0.80) else duplicateThreshold
        if (!isNearDuplicateGeneratedText(segment, otherTexts, threshold)) {
            accepted.add(segment)
        }
    }
    return accepted
}

/**
 * NFKD splits accented letters into a base letter plus combining marks, and the filter drops those
 * marks along with spaces and punctuation, so "Café!" becomes "cafe".
 */
private fun normalizedGeneratedText(text: String): String =
    Normalizer.normalize(text.lowercase(Locale.getDefault()), Normalizer.Form.NFKD)
        .filter { it.isLetterOrDigit() }

/**
 * Compares sets of distinct characters, so order and repetition are ignored. "abc" against "abd"
 * shares {a, b} out of {a, b, c, d}, which gives 0.5.
 */
private fun calculateCharacterJaccardSimilarity(lhs: String, rhs: String): Double {
    val lhsSet = lhs.toSet()
    val rhsSet = rhs.toSet()
    val union = lhsSet union rhsSet
    if (union.isEmpty()) return 0.0
    return (lhsSet intersect rhsSet).size.toDouble() / union.size.toDouble()
}

fun relationshipBackgroundPromptRule(): String =
    "Treat relationship state as subtle background only. Let it lightly influence tone, attention, and timing; 不要把关系变化写成聊天、朋友圈或日记事件内容。"

fun socialEmojiPromptRule(): String =
    "Emoji are optional. Do not mechanically add emoji at the end of every moment, comment, or reply; only use emoji where it naturally fits the persona voice."

fun directChatBubblesFromResponse(
    content: String,
    userText: String,
    friend: Friend
): List<String> {
    val cleaned = sanitizeDirectChatBubbleContent(content)
    if (cleaned.isBlank()) return emptyList()

    val replyShape = inferReplyShape(userText, cleaned)
    val targetRange = directChatBubbleTargetRange(userText, cleaned, replyShape)
    // If normalization yields no bubbles, the whole cleaned reply becomes one bubble.
    val bubbles = normalizeDirectChatBubbleCount(
        segments = splitNaturalChatSegments(cleaned),
        targetRange = targetRange
    )
        .ifEmpty { listOf(cleaned) }
    val runtimeMode = personaRuntimeModeForFriend(friend)
    // Bubbles are sanitized again after the emoji habit is applied, and blank ones are removed.
    return applyEmojiHabitToBubbles(
        bubbles = bubbles,
        style = defaultEmojiStyleForFriend(friend),
        replyShape = replyShape,
        runtimeMode = runtimeMode
    ).map { sanitizeDirectChatBubbleContent(it) }
        .filter { it.isNotBlank() }
}

/**
 * Group replies use exactly the direct-chat pipeline, with the speaker as the persona.
 */
fun groupChatBubblesFromResponse(
    content: String,
    userText: String,
    speaker: Friend
): List<String> = directChatBubblesFromResponse(content, userText, speaker)

fun directChatBubbleDelayMillis(
    upcoming: String,
    previous: String,
    index: Int,
    total: Int
): Long {
    // Example: a 50-character previous bubble adds min(620, 400) = 400 and a 100-character
    // upcoming bubble adds min(420, 500) = 420, giving 1240. As the first of three bubbles it
    // gains 260, for 1500 ms. With these caps the result stays between 420 and 1720 ms.
    val base = 420L + min(620L, previous.length * 8L) + min(420L, upcoming.length * 5L)
    val firstBubbleWeightBoost = if (total >= 3 && index == 0) 260L else 0L
    return (base + firstBubbleWeightBoost).coerceIn(260L, 2400L)
}

/**
 * Tries the stages in order: separate lines, then sentence endings, then commas for text over 30
 * characters, then the whole text. The first stage that yields more than one part wins.
 */
private fun splitNaturalChatSegments(text: String): List<String> {
    val lineSegments = text
        .lineSequence()
        .map { it.replace(Regex("""\s{2,}"""), " ").trim() }
        .filter { it.isNotEmpty() }
        .toList()
    if (lineSegments.size > 1) return lineSegments

    val sentences = mutableListOf<String>()
    var lastEnd = -1
    // Each match is a run of non-terminator characters followed by one or more terminators.
    // lastEnd records where the last match stopped, so text after the final terminator can be
    // kept.
    sentenceBoundaryRegex.findAll(text).forEach { match ->
        val sentence = match.value.trim().replace(Regex("""\s{2,}"""), " ")
        if (sentence.isNotEmpty()) sentences.add(sentence)
        lastEnd = match.range.last + 1
    }
    // With no match lastEnd stays -1, and when the text ends on a terminator it equals the length,
    // so in both cases no tail is added.
    if (lastEnd in 0 until text.length) {
        val tail = sanitizeDirectChatBubbleContent(text.substring(lastEnd))
        if (tail.isNotBlank()) sentences.add(tail)
    }
    if (sentences.size > 1) return sentences
    if (text.length > 30) {
        // Adjacent parts are merged while their combined length is under 50, always joined with a
        // full-width comma whatever separator was used. For example, three 20-character parts give
        // 40 < 50, then 41 + 20 = 61, so the result is one 41-character bubble and one
        // 20-character bubble.
        val commaParts = text.split(Regex("[，,；;]"))
            .map { sanitizeDirectChatBubbleContent(it) }
            .filter { it.isNotBlank() }
        if (commaParts.size > 1) {
            val merged = mutableListOf<String>()
            var current = ""
            commaParts.forEach { seg ->
                if (current.isNotBlank()) {
                    if (current.length + seg.length < 50) {
                        current += "，" + seg
                    } else {
                        merged.add(current)
                        current = seg
                    }
                } else {
                    current = seg
                }
            }
            if (current.isNotBlank()) merged.add(current)
            return merged
        }
    }
    // Used when no stage found more than one part. The result is empty if sanitizing leaves only
    // blanks.
    return listOf(sanitizeDirectChatBubbleContent(text)).filter { it.isNotBlank() }
}
