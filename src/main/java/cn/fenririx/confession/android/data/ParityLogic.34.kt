/*
 * Holds pure helpers for persona replies. They infer a reply's shape from the user and reply text,
 * and can add one emoji from a style palette to the reply bubbles. They also judge whether text
 * came out in the wrong script or language, give localized character labels, and scan code-point
 * arrays for emoji runs and brackets. The emoji choice is seeded by the bubble text, so the same
 * bubbles always get the same outcome.
 */
package cn.fenririx.confession.android.data

import java.time.Instant
import java.time.ZoneId
import kotlin.math.abs

fun applyEmojiHabitToBubbles(
    bubbles: List<String>,
    style: EmojiStyle,
    replyShape: ReplyShape,
    runtimeMode: PersonaRuntimeMode
): List<String> {
    // The guards run before any policy call and return the input list itself. Empty bubbles, a
    // zero level, a guarded or withdrawn mode, an empty palette or a bubble that already has an
    // emoji all skip insertion.
    if (bubbles.isEmpty()) return bubbles
    if (style.emojiLevel <= 0) return bubbles
    if (runtimeMode == PersonaRuntimeMode.Guarded || runtimeMode == PersonaRuntimeMode.Withdrawn) return bubbles
    val palette = style.palette.mapNotNull { it.cleanOrNull() }
    if (palette.isEmpty()) return bubbles
    if (bubbles.any(::containsEmoji)) return bubbles

    // The joined text seeds both the insert decision and the palette index. Identical bubbles
    // therefore always get the same yes or no and the same emoji.
    val seed = bubbles.joinToString("|")
    if (!EmojiHabitPolicy.shouldAutoInsertEmoji(
            emojiLevel = style.emojiLevel,
            usageMode = style.usageMode,
            replyShape = replyShape,
            runtimeMode = runtimeMode,
            seed = seed
        )
    ) {
        return bubbles
    }

    val emoji = palette[stableEmojiIndex(seed, palette.size)]
    val out = bubbles.toMutableList()
    when (style.usageMode) {
        EmojiUsageMode.Rare,
        EmojiUsageMode.TailOnly -> {
            out[out.lastIndex] = "${out.last()} $emoji"
        }
        EmojiUsageMode.InlineLight -> {
            // Only a OneAnswerOneCallback shape with two or more bubbles puts the emoji on the
            // second bubble. Every other case puts it on the last bubble.
            val index = if (out.size >= 2 && replyShape == ReplyShape.OneAnswerOneCallback) 1 else out.lastIndex
            out[index] = "${out[index]} $emoji"
        }
        EmojiUsageMode.EmojiOnlyAllowed -> {
            // For example, two PlayfulProbe bubbles become three, with the emoji standing alone as
            // the new last bubble.
            if (replyShape == ReplyShape.PlayfulProbe && out.size < 3) {
                out += emoji
            } else {
                out[out.lastIndex] = "${out.last()} $emoji"
            }
        }
        else -> Unit
    }
    return out
}

fun inferReplyShape(userText: String, replyText: String): ReplyShape {
    val reply = replyText.trim()
    val text = "$userText $replyText".lowercase()
    val lineCount = reply.lines().count { it.isNotBlank() }
    // Order decides ties. The reply "ok thanks" is 9 characters after trimming, so it is ShortAck
    // despite the keyword. Keywords are searched in the lowercased user and reply text together.
    return when {
        reply.length <= 12 -> ReplyShape.ShortAck
        listOf("哈哈", "玩笑", "逗", "lol", "haha", "?").any { text.contains(it) } -> ReplyShape.PlayfulProbe
        listOf("谢谢", "抱抱", "没事", "我懂", "thanks", "gentle", "warm").any { text.contains(it) } -> ReplyShape.WarmFollowup
        lineCount >= 2 -> ReplyShape.TwoBubbleStagger
        else -> ReplyShape.OneAnswerOneCallback
    }
}

private val frenchSignals = setOf(
    "bonjour", "ami", "amie", "compagnon", "compagne",
    "je", "tu", "vous", "avec", "pour", "dans", "pense", "toi", "moi", "naturel"
)

private val italianSignals = setOf(
    "ciao", "amico", "amica", "compagno", "compagna",
    "io", "tu", "con", "per", "penso", "oggi", "naturale", "emozioni"
)

// True when text that should be in the given language is mostly Latin letters without the target script or signals.
private fun requiresLanguageRepair(text: String, languageCode: String): Boolean {
    val trimmed = text.trim()
    if (trimmed.isEmpty()) return false
    val normalized = normalizeAppLanguageCode(languageCode)
    // Any letter at or below 0x024F counts as Latin-like. Dividing by at least 1 keeps letterless
    // text like "123" at 0.0, so it is never Latin-mostly.
    val latinLikeCount = trimmed.count { it.isLetter() && it.code <= 0x024F }
    val totalLetters = trimmed.count { it.isLetter() }
    val latinMostly = latinLikeCount.toDouble() / totalLetters.coerceAtLeast(1) >= 0.75
    // For example, "hello" checked as ja gives 5 of 5 Latin letters and no kana or kanji, so it
    // returns true. For zh, a standalone lowercase run of three or more Latin letters also
    // triggers, even beside Chinese characters.
    return when (normalized) {
        "zh" -> ((latinMostly && !trimmed.anyInRanges(0x4e00..0x9fff)) || containsLowercaseLatinWord(trimmed))
        "ja" -> latinMostly && trimmed.anyInRanges(0x3040..0x30ff, 0x4e00..0x9fff).not()
        "ko" -> latinMostly && trimmed.anyInRanges(0xac00..0xd7af).not()
        "ar" -> latinMostly && trimmed.anyInRanges(0x0600..0x06ff, 0x0750..0x077f, 0x08a0..0x08ff).not()
        "fr" -> latinMostly && looksPlainEnglish(trimmed, frenchSignals)
        "it" -> latinMostly && looksPlainEnglish(trimmed, italianSignals)
        else -> false
    }
}

private fun containsLowercaseLatinWord(text: String): Boolean {
    return Regex("(?<![A-Za-z])[a-z]{3,}(?![A-Za-z])").containsMatchIn(text)
}

private fun looksPlainEnglish(text: String, targetLanguageSignals: Set<String>): Boolean {
    val lower = text.lowercase()
    // An accented letter or any target-language signal word rules English out. The text then
    // counts as English only if it has one of the English marker words.
    if (lower.any { it in "àâçéèêëîïôûùüÿñæœáíóú" }) return false
    val words = lower.split(Regex("[^\\p{L}]+")).filter { it.isNotBlank() }
    if (words.any { it in targetLanguageSignals }) return false
    val englishSignals = setOf("plain", "english", "only", "friend", "companion", "designer", "writer", "natural", "thoughtful")
    return words.any { it in englishSignals }
}

private fun String.anyInRanges(vararg ranges: IntRange): Boolean {
    return codePoints().anyMatch { codePoint -> ranges.any { codePoint in it } }
}

private fun String.containsCjk(): Boolean {
    return anyInRanges(0x3400..0x4dbf, 0x4e00..0x9fff, 0xf900..0xfaff)
}

private fun localizedPrototypeDescriptor(descriptor: String, code: String): String {
    val clean = descriptor.trim()
    // The descriptor is matched case-insensitively after trimming. An unknown non-blank descriptor
    // comes back trimmed but untranslated. Codes without an entry fall back to the English word.
    return when (clean.lowercase()) {
        "detective" -> when (code) {
            "zh" -> "侦探"
            "ja" -> "探偵"
            "ko" -> "탐정"
            "fr" -> "détective"
            "ar" -> "محقق"
            else -> "detective"
        }
        "writer" -> when (code) {
            "zh", "ja" -> "作家"
            "ko" -> "작가"
            "fr" -> "écrivain"
            "it" -> "scrittore"
            "ar" -> "كاتب"
            else -> "writer"
        }
        "poet" -> when (code) {
            "zh" -> "诗人"
            "ja" -> "詩人"
            "ko" -> "시인"
            "fr" -> "poète"
            "it" -> "poeta"
            "ar" -> "شاعر"
            else -> "poet"
        }
        else -> clean.ifBlank {
            when (code) {
                "zh", "ja" -> "人物"
                "ko" -> "인물"
                "fr" -> "personnage"
                "it" -> "personaggio"
                "ar" -> "شخصية"
                else -> "character"
            }
        }
    }
}

/**
 * Level 1 gets three emoji and any higher level gets four.
 */
private fun defaultEmojiPalette(level: Int): List<String> = when {
    level <= 0 -> emptyList()
    level == 1 -> listOf("🙂", "😊", "✨")
    else -> listOf("😊", "😂", "✨", "😉")
}

private fun containsEmoji(text: String): Boolean {
    return text.codePoints().anyMatch { isEmojiCodePoint(it) }
}

internal fun closingParenthesisFor(codePoint: Int): Int? {
    return when (codePoint) {
        '('.code -> ')'.code
        '（'.code -> '）'.code
        else -> null
    }
}

// Looks at most 40 code points ahead and gives up at a line break.
internal fun findClosingParenthesis(codePoints: IntArray, startIndex: Int, closingParenthesis: Int): Int {
    // With startIndex 10, the scan ends at index 50 for a 100-element array, or at 30 for a
    // 30-element array.
    val end = minOf(codePoints.size, startIndex + 40)
    var probe = startIndex
    while (probe < end) {
        val codePoint = codePoints[probe]
        if (codePoint == closingParenthesis) return probe
        if (codePoint == '\n'.code) return -1
        probe++
    }
    return -1
}

internal fun consumeEmojiSequence(codePoints: IntArray, startIndex: Int): Int {
    var probe = startIndex
    // Emoji, the modifier range and the joiner all extend the run. The result is the index just
    // past it, or startIndex itself when the first code point fails.
    while (probe < codePoints.size) {
        val codePoint = codePoints[probe]
        val inModifierRange = codePoint in 0x1f3fb..0x1f3ff
        val isJoiner = codePoint == 0x200d
        if (!isEmojiCodePoint(codePoint) && !inModifierRange && !isJoiner) break
        probe++
    }
    return probe
}

internal fun isMechanicalSocialTailPunctuation(codePoint: Int): Boolean {
    val type = Character.getType(codePoint)
    // Quote punctuation counts, and so do the Character general-category codes 20 through 24.
    return type == Character.INITIAL_QUOTE_PUNCTUATION.toInt() ||
        type == Character.FINAL_QUOTE_PUNCTUATION.toInt() ||
        type in 20..24
}

internal fun isEmojiCodePoint(codePoint: Int): Boolean {
    return codePoint in 0x1f300..0x1faff ||
        codePoint in 0x2600..0x27bf ||
        codePoint in 0xfe00..0xfe0f
}

// Deterministic index derived from the seed text, so the same bubbles always get the same emoji.
private fun stableEmojiIndex(seed: String, size: Int): Int {
    // A non-positive size returns 0 instead of dividing by zero.
    if (size <= 0) return 0
    var hash = 0
    seed.codePoints().forEach { codePoint ->
        hash = (hash * 31 + codePoint).floorMod(Int.MAX_VALUE)
    }
    return (abs(hash)).floorMod(size)
}

/**
 * Drops null, blank and the literal text "null" in any case, so such palette entries are never
 * inserted.
 */
private fun String?.cleanOrNull(): String? = this?.trim()?.takeIf { it.isNotEmpty() && !it.equals("null", ignoreCase = true) }

private fun dailyCountsFor(counts: Map<String, Int>, trackDateMillis: Long?, nowMillis: Long): Map<String, Int> {
    // Both instants become calendar dates in the device's default zone. Counts survive only when
    // the tracked date is the same day as now, and a null track date gives an empty map.
    val today = Instant.ofEpochMilli(nowMillis).atZone(ZoneId.systemDefault()).toLocalDate()
    val trackDate = trackDateMillis?.let { Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).toLocalDate() }
    return if (trackDate == today) counts else emptyMap()
}

/**
 * Unlike %, the result takes the sign of the modulus. For example, -7 floorMod 3 is 2.
 */
internal fun Int.floorMod(modulus: Int): Int = Math.floorMod(this, modulus)
