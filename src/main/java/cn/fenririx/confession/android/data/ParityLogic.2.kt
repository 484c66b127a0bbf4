/*
 * Scores a persona's psychology from its background text, and folds short social-event summaries
 * into that background. quantizePersonaPsychology matches keyword lists for the chosen language
 * against lowercased attribute text to pick fixed baseline numbers. applyPersonaEvent drops blank
 * summaries and pasted chat logs. It then asks classifySocialEventTier whether the summary matters
 * and which keys it should touch. Finally it merges the summary into up to three existing
 * attributes or appends new ones. The classifier tests its tiers in a fixed order, and the first
 * match wins.
 */
package cn.fenririx.confession.android.data

// Background keys that are no longer written to by social events.
private val deprecatedPersonaBackgroundKeys = setOf("selfEvaluation", "vulnerability", "romanceView")

fun quantizePersonaPsychology(
    attributes: List<PersonaBackgroundAttribute>,
    languageCode: String
): PersonaPsychologyProfile {
    val isZh = normalizeAppLanguageCode(languageCode) == "zh"
    // Only target is searched, so when a caller passes target, text is ignored. Keywords are
    // lowercased but target is not, so callers pass text that is already lowercased.
    fun contains(text: String, keywords: List<String>, target: String = text): Boolean {
        return keywords.any { target.contains(it.lowercase()) }
    }
    // Values are lowercased for matching. If two attributes share a key, associate keeps the last
    // one.
    val byKey = attributes.associate { it.key to it.value.lowercase() }
    // Title and value of every attribute are joined into one lowercased string, which most keyword
    // checks search.
    val all = attributes.joinToString(" ") { "${it.title} ${it.value}".lowercase() }

    val cooperation: Int
    var performance: Int
    val potentialThreat: Int
    val autonomyHigh = contains(
        all,
        if (isZh) listOf("出口", "安全", "当众", "舞台", "解释清楚", "迟疑") else listOf("exit", "safe", "watched", "public", "stage", "explained to a room", "hesitation")
    )
    // Both branches set fixed baselines, and later checks only adjust performance. For example,
    // with autonomy terms present and a solitude match, performance ends at 33 - 10 = 23.
    if (autonomyHigh) {
        cooperation = 75
        performance = 33
        potentialThreat = 61
    } else {
        cooperation = 55
        performance = 45
        potentialThreat = 45
    }
    // If neither key exists, spaces is empty, so no keyword can match and prefersAlone is false.
    val spaces = listOfNotNull(byKey["dailyLife"], byKey["primarySpaces"]).joinToString(" ")
    val prefersAlone = contains(
        all,
        if (isZh) listOf("独自", "安静", "工作室", "楼梯", "站台", "一个人") else listOf("alone", "quiet", "small studio", "back stairwell", "train platform", "solitude"),
        spaces
    )
    val comfortAlone: Int
    if (prefersAlone) {
        performance -= 10
        comfortAlone = 67
    } else {
        comfortAlone = 45
    }
    // Only these three attribute values are searched for people-related keywords, not the combined
    // text.
    val people = listOfNotNull(byKey["desires"], byKey["relationships"], byKey["caresAbout"]).joinToString(" ")
    val peopleMatter = contains(
        all,
        if (isZh) listOf("同伴", "有人", "看见", "稳定", "守约") else listOf("collaborator", "someone", "noticed", "steady", "keep their word"),
        people
    )
    val resourceAccess: Int
    val selfEvaluation: Int
    if (peopleMatter) {
        resourceAccess = 64
        selfEvaluation = 56
    } else {
        resourceAccess = 50
        selfEvaluation = 48
    }

    // needBasis, initiative and the performance bonus are searched against the full combined text.
    val needBasis = if (contains(all, if (isZh) listOf("挣来的", "不是借来的", "自主", "不会", "拒绝") else listOf("earned", "not borrowed", "autonomy", "will not", "won't", "refuses"))) 71 else 55
    val initiative = if (contains(all, if (isZh) listOf("梦想", "搭起来", "新的", "好奇", "尝试", "未知") else listOf("dream", "build", "new", "curious", "experiment", "unknown"))) 55 else 45
    // "public" and "stage" are also autonomy terms. A background with "stage" therefore gets
    // performance 33 + 8 = 41, or 45 + 8 = 53 without other autonomy terms.
    if (contains(all, if (isZh) listOf("会讲", "公开", "舞台", "观众", "发布", "分享") else listOf("tells stories", "public", "stage", "audience", "post", "share"))) performance += 8

    // With these constants every score already lies between 23 and 75. The clamps keep the 0..100
    // range if the constants change.
    return PersonaPsychologyProfile(
        cooperation.coerceIn(0, 100),
        comfortAlone.coerceIn(0, 100),
        resourceAccess.coerceIn(0, 100),
        needBasis.coerceIn(0, 100),
        initiative.coerceIn(0, 100),
        performance.coerceIn(0, 100),
        potentialThreat.coerceIn(0, 100),
        selfEvaluation.coerceIn(0, 100)
    )
}

/**
 * Every early exit returns the receiver itself, so callers can compare by identity to detect "no
 * change".
 */
fun List<PersonaBackgroundAttribute>.applyPersonaEvent(
    summary: String,
    preferredKeys: List<String>,
    languageCode: String,
    nowMillis: Long = System.currentTimeMillis()
): List<PersonaBackgroundAttribute> {
    val normalized = summary.trim()
    if (normalized.isBlank()) return this
    if (looksLikeRawChatTranscript(normalized)) return this
    val classification = classifySocialEventTier(normalized, languageCode)
    if (!classification.shouldUpdatePersonaBackground) return this
    // Caller keys replace the classifier's keys, and deprecated keys are dropped afterwards.
    // ["selfEvaluation", "fears"] becomes ["fears"]. If the caller passes only deprecated keys,
    // the list ends empty and no fallback happens, because ifEmpty ran before the filter. At most
    // three keys are kept.
    val keys = preferredKeys.ifEmpty { classification.preferredPersonaKeys }
        .filter { it !in deprecatedPersonaBackgroundKeys }
        .take(3)
    if (keys.isEmpty()) return this
    return toMutableList().apply {
        keys.forEach { key ->
            val index = indexOfFirst { it.key == key }
            if (index >= 0) {
                this[index] = this[index].copy(
                    value = mergePersonaAttributeValue(this[index].value, normalized),
                    updatedAtMillis = nowMillis
                )
            } else {
                // A missing attribute is created with its localized default title, or with the raw
                // key as title when no definition exists.
                val definition = defaultPersonaBackgroundDefinitions.firstOrNull { it.key == key }
                add(
                    PersonaBackgroundAttribute(
                        key = key,
                        title = definition?.title(languageCode) ?: key,
                        value = normalized,
                        updatedAtMillis = nowMillis
                    )
                )
            }
        }
    }
}

// Two or more speaker-labelled lines mean the text is a pasted chat log rather than a summary.
private fun looksLikeRawChatTranscript(text: String): Boolean {
    // Bullet markers are stripped before the prefix test, so "- User: hi" still counts.
    val labeledLines = text.lineSequence()
        .map { it.trim().removePrefix("-").removePrefix("•").trim() }
        .filter { it.contains(":") || it.contains("：") }
    // "User: hi" followed by "Friend: hey" counts 2 and is rejected. A single labelled line passes
    // as a summary. Labels must use the ASCII colon, even though lines with a full-width colon
    // pass the filter.
    return labeledLines.count { line ->
        line.startsWith("User:", ignoreCase = true) ||
            line.startsWith("Friend:", ignoreCase = true) ||
            line.startsWith("Group chat:", ignoreCase = true)
    } >= 2
}

fun classifySocialEventTier(text: String, languageCode: String): SocialEventClassification {
    val normalized = text.trim()
    // Blank input is Casual and triggers no update, diary or policy change.
    if (normalized.isBlank()) {
        return SocialEventClassification(
            tier = SocialEventTier.Casual,
            preferredPersonaKeys = emptyList(),
            shouldUpdatePersonaBackground = false,
            shouldWriteDiary = false,
            shouldAlterFuturePolicy = false,
            reason = "empty"
        )
    }
    val isZh = normalizeAppLanguageCode(languageCode) == "zh"
    val lowered = normalized.lowercase()
    // Matching is plain substring search on the lowercased text, so a term can match inside a
    // longer word.
    fun containsAny(value: String, candidates: List<String>): Boolean = candidates.any { value.contains(it.lowercase()) }

    val majorEventTerms = if (isZh) {
        listOf("决定", "毁", "台风", "搬", "失去", "改变", "离开", "赢得", "分手", "辞职", "毕业")
    } else {
        listOf("decided", "destroyed", "typhoon", "moved", "lost", "changed", "left", "won", "broke", "fired", "quit", "graduated")
    }
    val habitTerms = if (isZh) {
        listOf("第三周", "几周", "每晚", "总是", "不再", "隔天", "一次又一次")
    } else {
        listOf("third week", "for weeks", "every night", "keeps", "always", "no longer", "one day later", "again and again")
    }
    val repairTerms = if (isZh) {
        listOf("道歉", "修复", "原谅", "羞辱", "背叛", "可见行动", "同类伤害")
    } else {
        listOf("apologized", "repair", "forgive", "humiliating", "humiliated", "betrayed", "visible repair", "same harm")
    }
    val relationshipTerms = if (isZh) {
        listOf("朋友", "家人", "群聊", "关系", "一起", "分开", "受伤", "羞耻", "回避")
    } else {
        listOf("friend", "family", "group chat", "relationship", "together", "apart", "hurt", "ashamed", "avoided")
    }
    val routineTerms = if (isZh) {
        listOf("今天", "早上", "下午", "晚上", "待在", "工作室", "做了", "修", "评审", "客户", "骄傲", "慢慢实现")
    } else {
        listOf("today", "morning", "afternoon", "night", "spent", "studio", "worked", "repaired", "review", "client", "proud", "becoming real")
    }

    // Repair needs both a repair term and a relationship context, where the bare word "group" also
    // counts. "She apologized in the group chat" becomes TraumaRepair even if it also contains a
    // habit or major term.
    if (containsAny(lowered, repairTerms) && (containsAny(lowered, relationshipTerms) || lowered.contains("group"))) {
        return SocialEventClassification(
            tier = SocialEventTier.TraumaRepair,
            preferredPersonaKeys = listOf("relationships", "majorEvents", "fears"),
            shouldUpdatePersonaBackground = true,
            shouldWriteDiary = true,
            shouldAlterFuturePolicy = true,
            reason = "repair after relational harm"
        )
    }
    // Habit is tested before major events, so "no longer goes out since she moved" is a
    // HabitShift.
    if (containsAny(lowered, habitTerms)) {
        return SocialEventClassification(
            tier = SocialEventTier.HabitShift,
            preferredPersonaKeys = listOf("dailyLife", "relationships"),
            shouldUpdatePersonaBackground = true,
            shouldWriteDiary = false,
            shouldAlterFuturePolicy = true,
            reason = "repeated behavior pattern"
        )
    }
    if (containsAny(lowered, majorEventTerms)) {
        return SocialEventClassification(
            tier = SocialEventTier.MajorEvent,
            preferredPersonaKeys = listOf("majorEvents", "dailyLife", "dreams"),
            shouldUpdatePersonaBackground = true,
            shouldWriteDiary = true,
            shouldAlterFuturePolicy = true,
            reason = "concrete major change"
        )
    }
    // A trimmed text of 90 or more characters qualifies with no matching term. Only relationship
    // terms set shouldAlterFuturePolicy, so a long routine note updates the background without
    // changing policy.
    if (containsAny(lowered, relationshipTerms) || containsAny(lowered, routineTerms) || normalized.length >= 90) {
        return SocialEventClassification(
            tier = SocialEventTier.RelationshipSignal,
            preferredPersonaKeys = inferredPersonaAttributeKeys(normalized, languageCode),
            shouldUpdatePersonaBackground = true,
            shouldWriteDiary = false,
            shouldAlterFuturePolicy = containsAny(lowered, relationshipTerms),
            reason = "meaningful but not diary-level signal"
        )
    }
    // Short text with no matching term falls through to Casual, which applyPersonaEvent treats as
    // "leave the background unchanged".
    return SocialEventClassification(
        tier = SocialEventTier.Casual,
        preferredPersonaKeys = emptyList(),
        shouldUpdatePersonaBackground = false,
        shouldWriteDiary = false,
        shouldAlterFuturePolicy = false,
        reason = "casual or low-salience turn"
    )
}
