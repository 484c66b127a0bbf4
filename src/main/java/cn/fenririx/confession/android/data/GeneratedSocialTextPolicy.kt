/*
 * Cleans generated text before display: the base pass drops a bracketed aside only when an emoji
 * follows it, and the moment and proactive-chat passes run that base pass first, then trim their
 * own endings. Each pass falls back to an earlier non-blank form when its own stripping leaves
 * nothing.
 */
package cn.fenririx.confession.android.data

/**
 * 生成文本统一后处理：剥离括号内的动作注释及其后紧跟的表情。
 */
object GeneratedSocialTextPolicy {
    fun polishGeneratedVisibleText(raw: String): String {
        val text = raw.trim()
        if (text.isEmpty()) return text
        // Works on code points so surrogate-pair emoji are tested and copied whole.
        val codePoints = text.codePoints().toArray()
        val out = StringBuilder()
        var removedEmoji = false
        var index = 0
        while (index < codePoints.size) {
            val closing = closingParenthesisFor(codePoints[index])
            if (closing != null) {
                // -1 means no closer, and the opener is then copied as plain text.
                val close = findClosingParenthesis(codePoints, index + 1, closing)
                if (close != -1) {
                    var emojiIndex = close + 1
                    while (emojiIndex < codePoints.size && Character.isWhitespace(codePoints[emojiIndex])) emojiIndex++
                    if (emojiIndex < codePoints.size && isEmojiCodePoint(codePoints[emojiIndex])) {
                        removedEmoji = true
                        // Jumps from the opener past the emoji, dropping bracket text, gap and
                        // emoji together; a bracket with no emoji after it is kept.
                        index = consumeEmojiSequence(codePoints, emojiIndex)
                        continue
                    }
                }
            }
            out.appendCodePoint(codePoints[index])
            index++
        }
        // Nothing removed: return the trimmed input without collapsing spaces.
        if (!removedEmoji) return text
        // Removal can leave a double space where the aside was; a blank result falls back to the
        // trimmed input.
        return out.toString().replace(Regex("[ \\t]{2,}"), " ").trim().ifBlank { text }
    }

    /** 朋友圈等社交发布：去掉尾随表情及其后的机械式尾标点 */
    fun polishMomentSocialText(raw: String): String {
        val text = polishGeneratedVisibleText(raw).trim()
        if (text.isEmpty()) return text
        val chars = text.codePoints().toArray()
        var cut = chars.size - 1
        var stripped = false
        while (cut >= 0) {
            val cp = chars[cut]
            when {
                Character.isWhitespace(cp) -> {
                    cut--
                }
                isEmojiCodePoint(cp) -> {
                    stripped = true
                    cut--
                }
                // Punctuation is skipped only while no emoji has been seen, so it must follow the
                // emoji; punctuation before the emoji ends the scan.
                !stripped && isMechanicalSocialTailPunctuation(cp) -> {
                    cut--
                }
                else -> break
            }
        }
        // With no trailing emoji, trailing punctuation is kept as well.
        if (!stripped) return text
        val trimmed = String(chars, 0, cut + 1).trimEnd()
        return trimmed.ifBlank { text }
    }

    /** 主动消息气泡：去非对称反问尾、尾随碎标点 */
    fun polishProactiveChatText(raw: String): String {
        var text = polishGeneratedVisibleText(raw).trim()
        if (text.isEmpty()) return text
        // The patterns are end-anchored, so only a trailing question goes, with its separator:
        // '今天好累，你呢？' becomes '今天好累'.
        for (pat in proactiveChatReciprocalCloserPatterns) {
            text = pat.replace(text, "")
        }
        text = text.replace(Regex("[ \\t]*[，,、;；:：]\\s*$"), "")
        text = text.replace(Regex("[ \\t]{2,}"), " ")
        text = text.replace(Regex("\\n{3,}"), "\n\n").trim()
        // If the text was only the question, e.g. '你呢？', the base-polished text is returned.
        return text.ifBlank { polishGeneratedVisibleText(raw).trim() }
    }

    /**
     * (?i) lets the English forms match any casing; an optional lead word is removed with the
     * question.
     */
    private val proactiveChatReciprocalCloserPatterns: List<Regex> = listOf(
        Regex(
            "(?i)(?:^|[\\s,，.。!！?？;；:：、…~～])" +
                "(?:那|所以|不过|然后|再说)?\\s*" +
                "(?:你呢|你那边呢|你最近呢|你今天呢)" +
                "\\s*[?？!！.。…~～]*$",
        ),
        Regex(
            "(?i)(?:^|[\\s,，.。!！?？;；:：、…~～])" +
                "(?:so\\s+|anyway\\s+|and\\s+)?(?:what about you|how about you|and you)\\s*[?.!…~]*$",
        ),
    )

}
