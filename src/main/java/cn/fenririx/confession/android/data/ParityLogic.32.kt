/*
 * Turns a chat reply into a suitable number of message bubbles, reviews generated moment text, and
 * maps a friend's persona text to a runtime mode. directChatBubbleTargetRange picks an allowed
 * bubble count from the user's message, the reply shape and how the reply reads.
 * normalizeDirectChatBubbleCount then merges or splits segments to fit that count. Both lean on
 * sanitizeDirectChatBubbleContent, which flattens each bubble onto one line.
 * reviewMomentOutputConsistency works alone, collecting keyword-based reasons why a generated post
 * should be rejected.
 */
package cn.fenririx.confession.android.data

private fun normalizeDirectChatBubbleCount(
    segments: List<String>,
    targetRange: IntRange
): List<String> {
    val normalized = segments
        .map(::sanitizeDirectChatBubbleContent)
        .filter { it.isNotBlank() }
        .toMutableList()
    // Blank input gives no bubbles rather than one empty bubble.
    if (normalized.isEmpty()) return emptyList()
    // Example: lengths [5,3,4,6] give pair scores 26, 7 and 28, so the middle pair (3+4) is
    // merged.
    while (normalized.size > targetRange.last) {
        // Merge the shortest adjacent pair; pairs touching either end are penalized.
        val mergeIndex = (0 until normalized.lastIndex).minByOrNull { index ->
            val leftBonus = if (index == 0 || index + 1 == normalized.lastIndex) 18 else 0
            normalized[index].length + normalized[index + 1].length + leftBonus
        } ?: 0
        // The template reads the left item before removeAt drops the right one, so mergeIndex
        // still points at the merged slot.
        normalized[mergeIndex] = sanitizeDirectChatBubbleContent(
            "${normalized[mergeIndex]} ${normalized.removeAt(mergeIndex + 1)}"
        )
    }
    // Splitting can end below targetRange.first when the longest segment has 22 characters or
    // fewer, or has no punctuation to cut at.
    while (normalized.size < targetRange.first) {
        val splitIndex = normalized.withIndex().maxByOrNull { it.value.length }?.index ?: break
        if (normalized[splitIndex].length <= 22) break
        val pieces = splitLongDirectChatSegment(normalized[splitIndex]) ?: break
        normalized[splitIndex] = pieces.first
        normalized.add(splitIndex + 1, pieces.second)
    }
    return normalized
        .map(::sanitizeDirectChatBubbleContent)
        .filter { it.isNotBlank() }
}

/**
 * Cuts at Chinese or ASCII punctuation and rejoins each half with a Chinese comma, so the original
 * marks are lost. Example: "a，b，c" gives "a" and "b，c". Returns null when there are fewer than two
 * non-blank pieces.
 */
private fun splitLongDirectChatSegment(text: String): Pair<String, String>? {
    val pieces = text
        .split(Regex("[，,；;。.!?！？]"))
        .map(::sanitizeDirectChatBubbleContent)
        .filter { it.isNotBlank() }
    if (pieces.size < 2) return null
    val splitPoint = pieces.size / 2
    val first = pieces.take(splitPoint).joinToString("，").trim()
    val second = pieces.drop(splitPoint).joinToString("，").trim()
    if (first.isBlank() || second.isBlank()) return null
    return first to second
}

private fun directChatBubbleTargetRange(
    userText: String,
    responseText: String,
    replyShape: ReplyShape
): IntRange {
    // The base range comes from the trimmed user length. Example: "hi" (2 chars) starts at 1..2,
    // and a 30-char message starts at 2..4.
    val normalizedUser = userText.trim()
    var minCount: Int
    var maxCount: Int
    when {
        normalizedUser.length <= 8 -> {
            minCount = 1
            maxCount = 2
        }
        normalizedUser.length <= 25 -> {
            minCount = 2
            maxCount = 3
        }
        normalizedUser.length <= 90 -> {
            minCount = 2
            maxCount = 4
        }
        else -> {
            minCount = 3
            maxCount = 5
        }
    }

    // These are substring checks on lowercased text, so "explained" or "analyzer" also count as
    // asking for more.
    val wantsMore = normalizedUser.lowercase().let { lower ->
        listOf("多说", "展开", "详细", "解释", "介绍", "分析", "more", "detail", "explain", "introduce", "analyze")
            .any { lower.contains(it) }
    }
    if (wantsMore) {
        minCount = maxOf(minCount, if (responseText.length > 80) 3 else 2)
        maxCount += 2
    }

    // Short and playful shapes cap the maximum, and the other named shapes raise it. The content
    // floor below can still lift both bounds.
    when (replyShape) {
        ReplyShape.ShortAck, ReplyShape.ReluctantShort -> {
            minCount = 1
            maxCount = minOf(maxCount, 1)
        }
        ReplyShape.WarmFollowup, ReplyShape.OneAnswerOneCallback -> {
            minCount = maxOf(minCount, 2)
            maxCount = maxOf(maxCount, 2)
        }
        ReplyShape.TwoBubbleStagger -> {
            minCount = maxOf(minCount, 2)
            maxCount = maxOf(maxCount, 3)
        }
        ReplyShape.PlayfulProbe -> {
            minCount = 1
            maxCount = minOf(maxCount, 2)
        }
        else -> Unit
    }

    val contentFloor = preferredMinimumDirectChatFlowCount(
        responseText = responseText,
        segments = splitNaturalChatSegments(responseText)
    )
    // The floor wins over shape caps. Example: ShortAck gives 1..1, and a floor of 2 turns it into
    // 2..2.
    minCount = maxOf(minCount, contentFloor)
    maxCount = maxOf(maxCount, contentFloor)

    // Clamps both bounds into 1..6 and keeps the maximum at least the minimum. Example: min 0 and
    // max 9 become 1..6.
    minCount = minOf(6, maxOf(1, minCount))
    maxCount = minOf(6, maxOf(minCount, maxCount))
    return minCount..maxCount
}

private fun preferredMinimumDirectChatFlowCount(
    responseText: String,
    segments: List<String>
): Int {
    // Returns 1, 2 or 3, and never more than the number of segments.
    if (segments.size <= 1) return 1

    // Counts single end-of-sentence characters, so "..." adds three.
    val sentenceCount = responseText.count { it in "。！？.!?" }
    var preferred = 1
    if (responseText.contains("\n")) preferred = maxOf(preferred, 2)

    val openingPair = segments.take(2)
    if (openingPair.size == 2) {
        val pairLooksLikeCheckIn = openingPair.all { segment ->
            segment.length <= 10 && (segment.contains("？") || segment.contains("?"))
        }
        if (pairLooksLikeCheckIn) preferred = maxOf(preferred, 2)

        val pairLooksStaggered = openingPair.all { it.length <= 28 }
        val pairHasEnergy = sentenceCount >= 2 ||
            responseText.contains("！") ||
            responseText.contains("!") ||
            responseText.contains("？") ||
            responseText.contains("?")
        if (pairLooksStaggered && pairHasEnergy) preferred = maxOf(preferred, 2)
    }

    if (segments.size >= 3 && (responseText.length >= 34 || sentenceCount >= 3)) {
        preferred = maxOf(preferred, 2)
    }

    if (segments.size >= 4 &&
        (
            responseText.length >= 52 ||
                sentenceCount >= 4 ||
                responseText.contains("...") ||
                responseText.contains("……")
            )
    ) {
        preferred = maxOf(preferred, 3)
    }

    return minOf(preferred, segments.size)
}

/**
 * Turns each run of newlines, together with the spaces or tabs around it, into one space. Then it
 * shrinks runs of two or more spaces or tabs, so every bubble is a single line.
 */
internal fun sanitizeDirectChatBubbleContent(text: String): String {
    return GeneratedSocialTextPolicy.polishGeneratedVisibleText(text)
        .replace(Regex("[\\t ]*\\n+[\\t ]*"), " ")
        .replace(Regex("[ \\t]{2,}"), " ")
        .trim()
}

private fun personaRuntimeModeForFriend(friend: Friend): PersonaRuntimeMode {
    val personaCorpus = listOf(
        friend.personality,
        friend.relationship,
        friend.dynamicPersonality.orEmpty(),
        friend.dynamicCustomPrompt.orEmpty()
    ).joinToString(" ").lowercase()
    // The Withdrawn check runs first, so persona text with both kinds of keyword maps to
    // Withdrawn.
    return when {
        listOf("withdrawn", "疏离", "退缩", "封闭").any(personaCorpus::contains) -> PersonaRuntimeMode.Withdrawn
        listOf("guarded", "戒备", "防备", "警惕", "高冷", "reserved").any(personaCorpus::contains) -> PersonaRuntimeMode.Guarded
        else -> PersonaRuntimeMode.Neutral
    }
}

fun reviewMomentOutputConsistency(
    text: String,
    friend: Friend,
    beat: LifeBeat?,
    relationshipTension: Int,
    currentLocation: String?,
    currentProject: String?,
    languageCode: String
): OutputConsistencyReview {
    val normalized = text.trim()
    val lower = normalized.lowercase()
    // The linked set stores each reason once, even when LifeContradiction matches twice.
    val reasons = linkedSetOf<OutputConsistencyReason>()
    if (normalized.isBlank()) reasons += OutputConsistencyReason.EmptyOutput
    // "trust " and "affection " need a trailing space, so the bare word at the very end of the
    // text does not match.
    if (listOf(
            "relationship tension",
            "runtime",
            "trust ",
            "affection ",
            "guardlevel",
            "guard level",
            "socialneed",
            "persona background",
            "内部状态",
            "关系张力",
            "量化人格",
            "trust：",
            "affection："
        ).any { lower.contains(it.lowercase()) }
    ) {
        reasons += OutputConsistencyReason.InternalStateLeak
    }

    // currentLocation is taken before the beat's scene. Blank values are skipped after trimming.
    val explicitLocation = listOfNotNull(currentLocation, beat?.localizedScene(languageCode))
        .map { it.trim().lowercase() }
        .firstOrNull { it.isNotBlank() }
    val explicitProject = listOfNotNull(currentProject, beat?.project)
        .map { it.trim().lowercase() }
        .firstOrNull { it.isNotBlank() }

    val beachPattern = listOf("beach", "vacation", "airport", "flight", "hotel", "海边", "度假", "机场", "航班", "酒店")
    // Travel words count as a contradiction only when a known location exists and the text never
    // mentions it.
    if (!explicitLocation.isNullOrBlank() &&
        beachPattern.any { lower.contains(it) } &&
        !lower.contains(explicitLocation)
    ) {
        reasons += OutputConsistencyReason.LifeContradiction
    }
    if (!explicitProject.isNullOrBlank() && lower.contains("vacation") && !lower.contains(explicitProject)) {
        reasons += OutputConsistencyReason.LifeContradiction
    }

    val friendNameLower = friend.name.lowercase()
    // The English form is checked case-insensitively, and the Chinese form uses the name exactly
    // as written.
    if (lower.contains("as $friendNameLower") || lower.contains("作为${friend.name}")) {
        reasons += OutputConsistencyReason.WrongSpeaker
    }

    // Sorting by enum name gives a stable order, and the first argument is true whenever any
    // reason was found.
    val sortedReasons = reasons.sortedBy { it.name }
    return OutputConsistencyReview(
        sortedReasons.isNotEmpty(),
        sortedReasons
    )
}
