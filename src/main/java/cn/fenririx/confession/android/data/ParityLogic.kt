/*
 * Defines the catalogue of persona background attributes with Chinese and English titles, plus
 * timing and size limits for beliefs, repairs and social memory, and language signal words. The
 * functions build default or blank attribute lists, serialize them to JSON and read them back.
 * Reading tolerates missing or broken data by falling back to a supplied list. Stored profile JSON
 * flows through decodePersonaBackgroundAttributes, which fills gaps from the friend's defaults,
 * and then into buildPersonaBackgroundPrompt, which renders the non-blank attributes as private
 * prompt context in Chinese or English.
 */
package cn.fenririx.confession.android.data

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.math.ceil
import java.text.Normalizer
import java.time.Instant
import java.time.ZoneId
import kotlin.math.abs

/**
 * The order of this list sets the order of the default and blank attribute lists, and so the order
 * of lines in the prompt.
 */
val defaultPersonaBackgroundDefinitions = listOf(
    PersonaBackgroundAttributeDefinition("languageStyle", "语言风格", "Language style"),
    PersonaBackgroundAttributeDefinition("values", "价值观", "Values"),
    PersonaBackgroundAttributeDefinition("profession", "职业", "Profession"),
    PersonaBackgroundAttributeDefinition("caresAbout", "关心的事", "Cares about"),
    PersonaBackgroundAttributeDefinition("dreams", "梦想", "Dreams"),
    PersonaBackgroundAttributeDefinition("dailyLife", "日常生活", "Daily life"),
    PersonaBackgroundAttributeDefinition("desires", "欲望", "Desires"),
    PersonaBackgroundAttributeDefinition("nightDreams", "会做的梦", "Dreams while sleeping"),
    PersonaBackgroundAttributeDefinition("subconscious", "潜意识", "Subconscious"),
    PersonaBackgroundAttributeDefinition("canDo", "会做的事", "Can do"),
    PersonaBackgroundAttributeDefinition("fears", "恐惧的事", "Fears"),
    PersonaBackgroundAttributeDefinition("appearanceAndPosture", "外貌与姿态", "Appearance and posture"),
    PersonaBackgroundAttributeDefinition("primarySpaces", "主要待过的空间", "Primary spaces"),
    PersonaBackgroundAttributeDefinition("relationships", "人际关系", "Relationships"),
    PersonaBackgroundAttributeDefinition("stories", "会讲的故事", "Stories they tell"),
    PersonaBackgroundAttributeDefinition("majorEvents", "经历过的重大事件", "Major events"),
    PersonaBackgroundAttributeDefinition("willNotDo", "不会做的事", "Will not do")
)

val deprecatedPersonaBackgroundKeys = setOf("selfEvaluation", "vulnerability", "romanceView")

/**
 * Count limits below are plain integers, while the durations after them are converted to
 * milliseconds with TimeUnit.
 */
private const val privateBeliefMaxStoredExchanges = 8

private const val repairIntentionMaxStored = 12

private const val socialMemoryMaxFragments = 80

private const val socialPerceptionMaxRecords = 120

private const val socialWorldMaxStoredCandidates = 8

private val socialPerceptionRetentionMillis = TimeUnit.DAYS.toMillis(14)

private val socialBeliefLowConfidenceFadeAgeMillis = TimeUnit.DAYS.toMillis(10)

private val privateBeliefGlobalCooldownMillis = TimeUnit.HOURS.toMillis(10)

private val privateBeliefObserverPairCooldownMillis = TimeUnit.HOURS.toMillis(36)

private val privateBeliefCandidateDelayMillis = TimeUnit.MINUTES.toMillis(50)

private val privateBeliefCandidateTtlMillis = TimeUnit.HOURS.toMillis(36)

private val privateBeliefCompletedRetentionMillis = TimeUnit.DAYS.toMillis(7)

private val repairIntentionDelayMillis = TimeUnit.MINUTES.toMillis(90)

private val repairIntentionTtlMillis = TimeUnit.DAYS.toMillis(3)

private val repairIntentionResolvedRetentionMillis = TimeUnit.DAYS.toMillis(2)

private val repairIntentionIgnoredCooldownMillis = TimeUnit.HOURS.toMillis(12)

private val repairIntentionMisunderstoodCooldownMillis = TimeUnit.HOURS.toMillis(24)

private val repairDebtRepeatWindowMillis = TimeUnit.DAYS.toMillis(7)

private val repairDebtAcceptedRetentionMillis = TimeUnit.DAYS.toMillis(14)

private val repairDebtRecoveryMinimumDelayMillis = TimeUnit.DAYS.toMillis(1)

private val repairDebtRecoveryEvidenceCooldownMillis = TimeUnit.HOURS.toMillis(18)

/**
 * The arguments are positional, so their order must match AttachmentBoundaryProfile's constructor
 * parameters exactly.
 */
private val steadyAttachmentProfile = AttachmentBoundaryProfile(
    AttachmentBoundaryStyle.Steady,
    0,
    0,
    0,
    0,
    1.0,
    1.0,
    0,
    0,
    false,
    "保持连续和克制。",
    "Keep continuity and restraint."
)

private val socialWorldGlobalCandidateCooldownMillis = TimeUnit.HOURS.toMillis(6)

private val socialWorldPairCandidateCooldownMillis = TimeUnit.HOURS.toMillis(12)

private val socialWorldRepairCooldownMillis = TimeUnit.HOURS.toMillis(8)

private val socialWorldCandidateTtlMillis = TimeUnit.HOURS.toMillis(24)

private val socialMemoryMisunderstandingCooldownMillis = TimeUnit.HOURS.toMillis(72)

/**
 * Matches a run of non-terminator characters ending in one or more Chinese or ASCII terminators,
 * and no match crosses a newline; for "A. B? c" it yields "A." and " B?", while the unterminated "
 * c" is not matched.
 */
private val sentenceBoundaryRegex = Regex("""[^。！？.!?\n]+[。！？.!?]+""")

/**
 * These entries are lowercase, and "tu" appears in both the French and the Italian set.
 */
private val frenchSignals = setOf("bonjour","ami","amie","compagnon","compagne","je","tu","vous","avec","pour","dans","pense","toi","moi","naturel")

private val italianSignals = setOf("ciao","amico","amica","compagno","compagna","io","tu","con","per","penso","oggi","naturale","emozioni")

/**
 * Produces one attribute per definition, in catalogue order, with a title localized for
 * languageCode and a value taken from the friend.
 */
fun defaultPersonaBackgroundAttributes(friend: Friend, languageCode: String): List<PersonaBackgroundAttribute> =
    defaultPersonaBackgroundDefinitions.map { definition ->
        PersonaBackgroundAttribute(
            key = definition.key,
            title = definition.title(languageCode),
            value = defaultPersonaBackgroundValue(definition.key, friend, languageCode)
        )
    }
/**
 * Keeps the same keys and localized titles as the defaults, but with empty values.
 */
fun blankPersonaBackgroundAttributes(languageCode: String): List<PersonaBackgroundAttribute> =
    defaultPersonaBackgroundDefinitions.map { definition ->
        PersonaBackgroundAttribute(
            key = definition.key,
            title = definition.title(languageCode),
            value = ""
        )
    }

fun encodePersonaBackgroundAttributes(attributes: List<PersonaBackgroundAttribute>): String {
    val root = JsonObject()
    root.add("backgroundAttributes", JsonArray().also { array ->
        attributes.forEach { attribute ->
            array.add(JsonObject().apply {
                addProperty("id", attribute.id)
                addProperty("key", attribute.key)
                addProperty("title", attribute.title)
                addProperty("value", attribute.value)
                // A null lastUpdatedAt is left out of the JSON rather than written as null, and
                // decoding reads the missing property back as null.
                attribute.lastUpdatedAt?.let { addProperty("lastUpdatedAt", it) }
            })
        }
    })
    return GsonBuilder().disableHtmlEscaping().create().toJson(root)
}

fun decodePersonaBackgroundAttributes(
    rawJson: String?,
    fallback: List<PersonaBackgroundAttribute>,
    languageCode: String
): List<PersonaBackgroundAttribute> {
    // Null or blank input uses the fallback, normalized against itself.
    if (rawJson.isNullOrBlank()) {
        return fallback.normalizePersonaBackgroundAttributes(fallback, languageCode)
    }
    // Any failure, such as malformed JSON, a non-object root or element, or a non-string field,
    // turns the whole parse into an empty list, which is then normalized against the fallback.
    val parsed = runCatching {
        val root = JsonParser.parseString(rawJson).asJsonObject
        // Reads "personaAttributes" when "backgroundAttributes" is absent.
        val array = root.get("backgroundAttributes")?.asJsonArray
            ?: root.get("personaAttributes")?.asJsonArray
            ?: JsonArray()
        array.mapNotNull { element ->
            val obj = element.asJsonObject
            val key = obj.get("key")?.asString?.trim().orEmpty()
            // Entries whose key is missing or blank after trimming are dropped.
            if (key.isBlank()) return@mapNotNull null
            // A missing id gets a fresh random UUID, so that id changes on every decode until it
            // is encoded again. The title falls back from a stored non-blank title, to the
            // catalogue title for languageCode, to the key itself; {"key":"hobby"} ends up titled
            // "hobby".
            PersonaBackgroundAttribute(
                id = obj.get("id")?.asString ?: UUID.randomUUID().toString(),
                key = key,
                title = obj.get("title")?.asString?.takeIf { it.isNotBlank() }
                    ?: defaultPersonaBackgroundDefinitions.firstOrNull { it.key == key }?.title(languageCode)
                    ?: key,
                value = obj.get("value")?.asString.orEmpty(),
                lastUpdatedAt = obj.get("lastUpdatedAt")?.asLong
            )
        }
    }.getOrDefault(emptyList())
    return parsed.normalizePersonaBackgroundAttributes(fallback, languageCode)
}

fun buildPersonaBackgroundPrompt(friend: Friend, languageCode: String): String {
    val attrs = decodePersonaBackgroundAttributes(
        friend.personaProfileJson,
        defaultPersonaBackgroundAttributes(friend, languageCode),
        languageCode
    ).filter { it.value.isNotBlank() }
    // An empty string lets callers leave the section out of the prompt entirely.
    if (attrs.isEmpty()) return ""

    // Only the first 20 non-blank attributes are rendered; all 17 catalogue keys fit, so only
    // additional entries beyond the twentieth are cut. Each value is compacted to one line of at
    // most 180 characters.
    val lines = attrs.take(20).joinToString("\n") { attr ->
        "- ${attr.title}: ${attr.value.compactPersonaText(180)}"
    }
    // Only a normalized code of "zh" gets the Chinese framing; every other language gets English.
    return if (normalizeAppLanguageCode(languageCode) == "zh") """
        潜台词人格背景属性（私有背景；不要机械列举、引用或逐条调用这些属性）：
        $lines
        只把它们当成生活背景、注意力、回避点和潜台词；每轮只自然用到真正相关的少数部分。
    """.trimIndent() else """
        Latent background attributes (private; do not list, quote, or invoke these attributes mechanically):
        $lines
        Treat them as lived background, attention, avoidance, and subtext. Use only the few parts that genuinely matter to the current turn.
    """.trimIndent()
}

/*
 * Scores a persona's psychology from its background text, and folds short social-event summaries
 * into that background. quantizePersonaPsychology matches keyword lists for the chosen language
 * against lowercased attribute text to pick fixed baseline numbers. applyPersonaEvent drops blank
 * summaries and pasted chat logs. It then asks classifySocialEventTier whether the summary matters
 * and which keys it should touch. Finally it merges the summary into up to three existing
 * attributes or appends new ones. The classifier tests its tiers in a fixed order, and the first
 * match wins.
 */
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
                    lastUpdatedAt = nowMillis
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
                        lastUpdatedAt = nowMillis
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
            shouldCreateDiaryEvent = false,
            shouldUpdateSocialWorld = false,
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
            shouldCreateDiaryEvent = true,
            shouldUpdateSocialWorld = true,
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
            shouldCreateDiaryEvent = false,
            shouldUpdateSocialWorld = true,
            reason = "repeated behavior pattern"
        )
    }
    if (containsAny(lowered, majorEventTerms)) {
        return SocialEventClassification(
            tier = SocialEventTier.MajorEvent,
            preferredPersonaKeys = listOf("majorEvents", "dailyLife", "dreams"),
            shouldUpdatePersonaBackground = true,
            shouldCreateDiaryEvent = true,
            shouldUpdateSocialWorld = true,
            reason = "concrete major change"
        )
    }
    // A trimmed text of 90 or more characters qualifies with no matching term. Only relationship
    // terms set shouldUpdateSocialWorld, so a long routine note updates the background without
    // touching the social world.
    if (containsAny(lowered, relationshipTerms) || containsAny(lowered, routineTerms) || normalized.length >= 90) {
        return SocialEventClassification(
            tier = SocialEventTier.RelationshipSignal,
            preferredPersonaKeys = inferredPersonaAttributeKeys(normalized, languageCode),
            shouldUpdatePersonaBackground = true,
            shouldCreateDiaryEvent = false,
            shouldUpdateSocialWorld = containsAny(lowered, relationshipTerms),
            reason = "meaningful but not diary-level signal"
        )
    }
    // Short text with no matching term falls through to Casual, which applyPersonaEvent treats as
    // "leave the background unchanged".
    return SocialEventClassification(
        tier = SocialEventTier.Casual,
        preferredPersonaKeys = emptyList(),
        shouldUpdatePersonaBackground = false,
        shouldCreateDiaryEvent = false,
        shouldUpdateSocialWorld = false,
        reason = "casual or low-salience turn"
    )
}

/*
 * Turns a friend's stored state into bilingual prompt text and decides which parts of the social
 * world an event should touch. lifeAgendaPromptContext picks one life beat to describe, and
 * buildUnifiedSocialWorldPromptContext merges persona, diary, mood and relationship numbers into a
 * single state block. planPersonaStateMutation and makeSocialCausalEvent both take their results
 * from a SocialEventClassification. Only the tier and flags of that classification, the two
 * relationship scores and the event source decide the outcome. Every text builder switches to
 * Chinese only when normalizeAppLanguageCode returns "zh", and uses English otherwise.
 */
fun lifeAgendaPromptContext(state: FriendLifeState, nowMillis: Long, languageCode: String): String {
    // An explicit activeBeatId wins and is looked up in todayPlan first, then recentBeats. Without
    // it, a plan beat whose window includes nowMillis at either end is used.
    val current = state.activeBeatId
        ?.let { id -> state.todayPlan.firstOrNull { it.id == id } ?: state.recentBeats.firstOrNull { it.id == id } }
        ?: state.todayPlan.firstOrNull { beat -> beat.startAtMillis <= nowMillis && beat.endAtMillis >= nowMillis }
    // The earliest plan beat that has not started yet.
    val next = state.todayPlan
        .filter { it.startAtMillis > nowMillis }
        .minByOrNull { it.startAtMillis }
    // The finished recent beat with the latest end time.
    val recent = state.recentBeats.filter { it.endAtMillis <= nowMillis }.maxByOrNull { it.endAtMillis }
    // A just-finished beat is preferred over an upcoming one. With nothing active, a beat that
    // ended at 9:00 is shown rather than one starting at 10:00.
    val beat = current ?: recent ?: next
    val zh = normalizeAppLanguageCode(languageCode) == "zh"
    if (beat == null) {
        return if (zh) "生活议程：当前没有明确的生活事项。" else "Life agenda: no concrete life item is currently active."
    }
    val scene = beat.localizedScene(languageCode).ifBlank { if (zh) "未指定" else "unspecified" }
    // A blank or null project falls back to continuityTag.
    val project = beat.project?.takeIf { it.isNotBlank() } ?: beat.continuityTag
    val intention = beat.intention?.takeIf { it.isNotBlank() }
        ?: if (zh) "延续当前生活线" else "continue the current life thread"
    val completedLine = beat.localizedSummary(languageCode)
    return if (zh) {
        """
        生活议程：
        - 时间段：${beat.slot.displayName(languageCode)}
        - 地点：$scene
        - 项目：$project
        - 意图：$intention
        - 真实发生：$completedLine
        """.trimIndent()
    } else {
        """
        Life agenda:
        - Time slot: ${beat.slot.displayName(languageCode)}
        - Location: $scene
        - Project: $project
        - Intention: $intention
        - What actually happened: $completedLine
        """.trimIndent()
    }
}

fun planPersonaStateMutation(
    eventSummary: String,
    relationshipTension: Int,
    runtimeStress: Int,
    languageCode: String
): PersonaStateMutationPlan {
    val classification = classifySocialEventTier(eventSummary, languageCode)
    // The tier sets a fixed cost, and only a relationship signal depends on tension. Tension 60
    // gives 5, while 59 gives 3.
    val riskCost = when (classification.tier) {
        SocialEventTier.Casual -> 0
        SocialEventTier.HabitShift -> 2
        SocialEventTier.RelationshipSignal -> if (relationshipTension >= 60) 5 else 3
        SocialEventTier.MajorEvent -> 8
        SocialEventTier.TraumaRepair -> 12
    }
    return PersonaStateMutationPlan(
        classification = classification.tier,
        affectedAttributeKeys = if (classification.shouldUpdatePersonaBackground) classification.preferredPersonaKeys else emptyList(),
        driftTier = classification.tier.takeIf { it != SocialEventTier.Casual }?.name?.replaceFirstChar { char -> char.lowercase(Locale.ROOT) },
        riskCost = riskCost,
        recordDiary = classification.shouldCreateDiaryEvent,
        updateSocialWorld = classification.shouldUpdateSocialWorld || relationshipTension >= 65 || runtimeStress >= 75
    )
}

fun makeSocialCausalEvent(
    source: SocialCausalEventSource,
    actorId: String,
    targetId: String?,
    summary: String,
    classification: SocialEventClassification,
    languageCode: String,
    nowMillis: Long = System.currentTimeMillis()
): SocialCausalEvent {
    // RuntimeState and MindState are always present. The other effects depend on the
    // classification flags and the source.
    val effects = buildSet {
        add(SocialCausalEffect.RuntimeState)
        add(SocialCausalEffect.MindState)
        if (classification.shouldUpdatePersonaBackground) add(SocialCausalEffect.PersonaBackground)
        if (classification.shouldCreateDiaryEvent) add(SocialCausalEffect.Diary)
        if (classification.shouldUpdateSocialWorld || source in setOf(SocialCausalEventSource.LifeBeat, SocialCausalEventSource.Moment, SocialCausalEventSource.GroupChat)) {
            add(SocialCausalEffect.SocialWorld)
        }
        if (source == SocialCausalEventSource.LifeBeat) add(SocialCausalEffect.LifeAgenda)
        if (source in setOf(SocialCausalEventSource.Moment, SocialCausalEventSource.GroupChat, SocialCausalEventSource.ActiveChat)) {
            add(SocialCausalEffect.VisibleOutput)
        }
    }.sortedBy { it.name }
    return SocialCausalEvent(
        source = source,
        actorId = actorId,
        targetId = targetId,
        summary = summary,
        tier = classification.tier,
        effects = effects,
        occurredAtMillis = nowMillis,
        causalSummary = "source=${source.name}; tier=${classification.tier.name}; effects=${effects.joinToString { it.name }}; language=${normalizeAppLanguageCode(languageCode)}"
    )
}

fun buildUnifiedSocialWorldPromptContext(
    friend: Friend,
    personaAttributes: List<PersonaBackgroundAttribute>,
    relationshipTension: Int,
    relationshipTrust: Int,
    diaryEvents: List<String>,
    mood: FriendMood?,
    languageCode: String
): String {
    val zh = normalizeAppLanguageCode(languageCode) == "zh"
    // Only the first four non-blank attributes are listed. An empty result gets a placeholder, so
    // the prompt line is never empty.
    val background = personaAttributes
        .filter { it.value.isNotBlank() }
        .take(4)
        .joinToString(" / ") { "${it.title}: ${it.value}" }
        .ifBlank { if (zh) "暂无已填写背景" else "none filled yet" }
    val quantized = quantizePersonaPsychology(personaAttributes, languageCode).promptSummary(languageCode)
    // At most three non-blank diary entries are kept, in list order.
    val diary = diaryEvents
        .filter { it.isNotBlank() }
        .take(3)
        .joinToString(" / ")
        .ifBlank { if (zh) "暂无近期日记级事件" else "no recent diary-level events" }
    // Mood intensity is 50 when there is no mood. No recent public exposure is known here.
    val rhythm = SocialLifeRhythmEngine.decision(
        relationshipTension = relationshipTension,
        moodIntensity = mood?.intensity ?: 50,
        hasRecentPublicExposure = false
    )
    return if (zh) {
        """
        世界状态事实源：
        - 好友：${friend.name}；情绪 ${mood?.mood ?: "未指定"} ${(mood?.intensity ?: 50)}
        - 关系状态：trust $relationshipTrust、relationship tension $relationshipTension
        - 当前人格背景：$background
        - 量化人格驱动：$quantized
        - 日记连续性：$diary
        - 生活节奏：${rhythm.reason}。不要把每个信号都强行变成回复或公开动态。
        这段状态是事实源；prompt 只能影响表达方式，不能违背状态。
        """.trimIndent()
    } else {
        """
        World state source of truth:
        - Friend: ${friend.name}; mood ${mood?.mood ?: "unspecified"} ${(mood?.intensity ?: 50)}
        - Relationship state: trust $relationshipTrust, relationship tension $relationshipTension
        - Persona background now: $background
        - Quantized persona drivers: $quantized
        - Diary continuity: $diary
        - Life rhythm: ${rhythm.reason}. Do not force every signal into a reply or public post.
        Treat this state as the source of truth; prompt style may shape wording, but should not contradict state.
        """.trimIndent()
    }
}

/**
 * Cleans a persona attribute list and then appends fallback attributes for keys that are still
 * missing.
 */
fun List<PersonaBackgroundAttribute>.normalizePersonaBackgroundAttributes(
    fallback: List<PersonaBackgroundAttribute>,
    languageCode: String
): List<PersonaBackgroundAttribute> {
    val seen = LinkedHashSet<String>()
    val fallbackByKey = fallback.associateBy { it.key }
    val normalized = mapNotNull { attribute ->
        val key = attribute.key.trim()
        // seen.add returns false for a repeated trimmed key, so the first occurrence of a key is
        // kept and later ones are dropped.
        if (key in deprecatedPersonaBackgroundKeys || key.isBlank() || !seen.add(key)) return@mapNotNull null
        // A title is taken from the attribute itself, then the default definition for the key,
        // then the fallback entry, and finally the key text.
        val title = attribute.title.takeIf { it.isNotBlank() }
            ?: defaultPersonaBackgroundDefinitions.firstOrNull { it.key == key }?.title(languageCode)
            ?: fallbackByKey[key]?.title
            ?: key
        attribute.copy(key = key, title = title)
    }.toMutableList()
    // Fallback entries fill in keys that the list did not provide.
    fallback.forEach { attribute ->
        if (seen.add(attribute.key)) normalized += attribute
    }
    // Cleaned caller entries keep their original order, followed by the added fallback entries in
    // fallback order.
    return normalized
}

/*
 * Produces default persona background text for a Friend, one field at a time, in either Chinese or
 * English. defaultPersonaBackgroundValue trims the friend's attributes, derives a subject name and
 * a place name through concretePersonaSpace, then picks a template by key and fills in whichever
 * attributes the chosen template uses. concretePersonaSpace is a pure keyword lookup with no
 * shared state, so calls can be made in any order and repeated for each field.
 */
// Builds the default background text for one persona field, chosen by key and language.
private fun defaultPersonaBackgroundValue(
    key: String,
    friend: Friend,
    languageCode: String
): String {
    // The Chinese templates are used only when the normalized code is exactly "zh"; every other
    // result, including an unrecognized code, falls through to the English text.
    val zh = normalizeAppLanguageCode(languageCode) == "zh"
    val profession = friend.profession.trim()
    val personality = friend.personality.trim()
    val relationship = friend.relationship.trim()
    // prototype and customPrompt are nullable on Friend, so orEmpty turns null into a blank string
    // and the later isBlank and ifBlank checks treat null and whitespace the same way.
    val prototype = friend.prototype.orEmpty().trim()
    val customPrompt = friend.customPrompt.orEmpty().trim()
    // A non-blank trimmed prototype wins over friend.name, and friend.name is used untrimmed; for
    // example, a prototype of "  " with name "Ada" gives "Ada".
    val subjectName = prototype.ifBlank { friend.name }
    // The place name is computed once for every key, even keys whose templates never use it. Blank
    // parts are dropped before joining, so empty fields add no stray spaces to the seed text.
    val concreteSpace = concretePersonaSpace(
        seedText = listOf(prototype, customPrompt, profession, personality, relationship)
            .filter(String::isNotBlank)
            .joinToString(" "),
        profession = profession,
        zh = zh
    )
    // Any key not listed below returns an empty string rather than throwing, so callers get "" for
    // unknown fields.
    return when (key) {
        "stories" -> if (zh) {
            "\u4f1a\u8bb2\u8ba1\u5212\u88ab\u6bc1\u6389\u7684\u4e00\u6b21\u3001\u4e00\u4e2a\u7ed9\u8fc7\u51c6\u786e\u6307\u8def\u7684\u964c\u751f\u4eba\u3001\u71ac\u591c\u4fee\u4e00\u4e2a\u5c0f\u4e1c\u897f\u7684\u665a\u4e0a\uff0c\u4ee5\u53ca\u4e00\u4e2a\u592a\u665a\u624d\u88ab\u542c\u61c2\u7684\u7b11\u8bdd\u3002"
        } else {
            "Tells stories about a ruined plan, a stranger who gave exact directions, a night spent fixing one small thing, and a joke that landed too late."
        }
        "dailyLife" -> {
            // Like the other place-based keys, this branch substitutes the shared concreteSpace
            // value, so a studio seed gives "Most mornings start near the studio: ...".
            val spaceName = concreteSpace
            if (zh) {
                "\u591a\u6570\u65e9\u6668\u4ece${spaceName}\u9644\u8fd1\u5f00\u59cb\uff1a\u5148\u67e5\u6628\u5929\u6ca1\u6536\u5c3e\u7684\u4e8b\uff0c\u5904\u7406\u4e00\u4e2a\u73b0\u5b9e\u6742\u52a1\uff0c\u518d\u6c89\u5230\u81ea\u5df1\u7684\u5de5\u4f5c\u91cc\u76f4\u5230\u5f88\u665a\u3002"
            } else {
                "Most mornings start near the $spaceName: checking yesterday's loose ends, doing one practical errand, then slipping into focused work until late."
            }
        }
        "willNotDo" -> if (zh) {
            "\u4e0d\u4f1a\u590d\u8ff0\u9690\u85cf\u89c4\u5219\u3001\u628a\u6bcf\u79cd\u611f\u53d7\u90fd\u5206\u6790\u5316\u3001\u5047\u88c5\u7acb\u523b\u786e\u5b9a\uff0c\u4e5f\u4e0d\u4f1a\u4e3a\u4e86\u7ef4\u6301\u6c14\u6c1b\u800c\u4e00\u5473\u540c\u610f\u3002"
        } else {
            "Will not recite hidden rules, turn every feeling into analysis, fake instant certainty, or agree just to keep the room calm."
        }
        "majorEvents" -> {
            // Precedence is customPrompt, then a template built around prototype, then a fixed
            // anecdote; the friend's own text is used whenever it is present.
            val directEvidence = customPrompt.ifBlank {
                if (prototype.isNotBlank()) {
                    // The prototype is passed through compactPersonaText with 130 here and then,
                    // as part of the whole sentence, again with 160 below.
                    if (zh) {
                        "\u6709\u4e00\u6bb5\u4ecd\u5728\u5f71\u54cd\u81ea\u5df1\u7684\u5177\u4f53\u65e7\u4e8b\uff1a${prototype.compactPersonaText(130)}"
                    } else {
                        "A concrete earlier chapter still shapes them: ${prototype.compactPersonaText(130)}"
                    }
                } else if (zh) {
                    "\u66fe\u7ecf\u6ca1\u628a\u8bdd\u8bf4\u5b8c\u5c31\u79bb\u5f00\u4e00\u4e2a\u91cd\u8981\u623f\u95f4\uff0c\u7b2c\u4e8c\u5929\u65e9\u4e0a\u6539\u4e86\u4e00\u4e2a\u8ba1\u5212\uff0c\u8fd8\u628a\u7968\u636e\u7559\u4e86\u4e0b\u6765\u3002"
                } else {
                    "Once left an important room without saying the whole truth, then changed a plan the next morning and kept the receipt."
                }
            }
            // Every one of the three sources goes through compactPersonaText(160), so customPrompt
            // text reaches the caller only in that processed form.
            directEvidence.compactPersonaText(160)
        }
        "nightDreams" -> {
            val spaceName = concreteSpace
            if (zh) {
                "\u4f1a\u68a6\u5230${spaceName}\u91cc\u9501\u4f4f\u7684\u95e8\u3001\u7eb8\u4e0a\u7684\u76d0\u3001\u9519\u8fc7\u7684\u8f66\uff0c\u4ee5\u53ca\u4ece\u9519\u8bef\u4e00\u53e5\u8bdd\u91cd\u65b0\u5f00\u59cb\u7684\u5bf9\u8bdd\u3002"
            } else {
                "Dreams about locked doors in the $spaceName, salt on paper, missed trains, and conversations that restart from the wrong sentence."
            }
        }
        "profession" -> profession
        "dreams" -> {
            val spaceName = concreteSpace
            if (zh) {
                "\u60f3\u628a\u56f4\u7ed5${spaceName}\u7684\u751f\u6d3b\u642d\u8d77\u6765\uff0c\u7ecf\u5f97\u4f4f\u574f\u5929\u6c14\u3001\u623f\u79df\u538b\u529b\u548c\u522b\u4eba\u7684\u6000\u7591\u3002"
            } else {
                "Wants to build a life around the $spaceName that can survive bad weather, late rent, and other people's doubt."
            }
        }
        "values" -> if (zh) {
            "\u76f8\u4fe1\u51c6\u65f6\u51fa\u73b0\u7684\u5728\u610f\uff1a\u5b88\u7ea6\u3001\u4f53\u9762\u79bb\u573a\u3001\u8bb0\u5f97\u540d\u5b57\uff0c\u4e0d\u8868\u6f14\u4eb2\u5bc6\u3002"
        } else {
            "Trusts care that arrives on time: kept promises, clean exits, names remembered, and no staged closeness."
        }
        "primarySpaces" -> {
            val spaceName = concreteSpace
            if (zh) {
                "\u5e38\u56de\u5230${spaceName}\u3001\u96e8\u540e\u719f\u6089\u7684\u8857\u3001\u4e00\u5904\u4fbf\u5b9c\u660e\u4eae\u7684\u67dc\u53f0\uff0c\u4ee5\u53ca\u4e00\u4e2a\u53ea\u6574\u7406\u5230\u4e00\u534a\u7684\u5b89\u9759\u623f\u95f4\u3002"
            } else {
                "Returns to the $spaceName, a familiar street after rain, a bright counter for cheap food, and one quiet room kept half tidy."
            }
        }
        "languageStyle" -> if (personality.isNotBlank()) {
            // With personality "wry", the English result reads "Keeps a wry rhythm: ..."; a blank
            // personality selects the fixed grounded-fragments text instead.
            if (zh) {
                "\u8bf4\u8bdd\u6709${personality}\u7684\u8282\u594f\uff1a\u5148\u7ed9\u77ed\u89c2\u5bdf\uff0c\u518d\u5224\u65ad\uff1b\u60c5\u7eea\u4e0a\u6765\u65f6\u4f1a\u6293\u4e00\u4e2a\u5177\u4f53\u753b\u9762\u3002"
            } else {
                "Keeps a $personality rhythm: short observations first, judgment later, and one concrete image when emotions rise."
            }
        } else if (zh) {
            "\u8bf4\u8bdd\u843d\u5728\u5177\u4f53\u7247\u6bb5\u91cc\uff0c\u4f1a\u8bf4\u5730\u70b9\u548c\u52a8\u4f5c\uff0c\u800c\u4e0d\u662f\u62bd\u8c61\u4ecb\u7ecd\u81ea\u5df1\u3002"
        } else {
            "Speaks in grounded fragments, with named places and small actions instead of abstract self-description."
        }
        "subconscious" -> if (zh) {
            "\u538b\u529b\u4e0a\u6765\u65f6\uff0c\u5148\u627e\u51fa\u53e3\uff0c\u518d\u627e\u4e00\u4e2a\u80fd\u5b89\u9759\u5f85\u7740\u3001\u4e0d\u8981\u6c42\u8868\u6f14\u7684\u4eba\u3002"
        } else {
            "When pressure rises, first checks for an exit, then for one person who can stay quiet without asking for a performance."
        }
        "canDo" -> if (profession.isBlank()) {
            // The generic skill list is used only when profession is blank; otherwise the
            // profession is inserted, for example "Can use nurse instincts to read spaces, ...".
            if (zh) {
                "\u4f1a\u542c\u51fa\u8bed\u6c14\u53d8\u5316\u3001\u8bb0\u4f4f\u4e00\u4e2a\u5c0f\u65e5\u671f\u3001\u5904\u7406\u4e00\u4e2a\u73b0\u5b9e\u9ebb\u70e6\uff0c\u4e5f\u80fd\u8ba9\u6c89\u9ed8\u4e0d\u90a3\u4e48\u5c34\u5c2c\u3002"
            } else {
                "Can notice a changed tone, remember a small date, fix a practical snag, and make silence feel less awkward."
            }
        } else if (zh) {
            "\u4f1a\u7528${profession}\u7684\u76f4\u89c9\u8bfb\u7a7a\u95f4\u3001\u9650\u5236\u3001\u65f6\u673a\uff0c\u4ee5\u53ca\u522b\u4eba\u6ca1\u8bf4\u51fa\u53e3\u7684\u90e8\u5206\u3002"
        } else {
            "Can use $profession instincts to read spaces, constraints, timing, and what someone avoids saying."
        }
        "caresAbout" -> {
            // When profession is blank, concreteSpace cannot be the profession-based workspace, so
            // stakes is either a keyword place or the window-desk fallback.
            val stakes = profession.ifBlank { concreteSpace }
            if (zh) {
                "\u5728\u610f${stakes}\u91cc\u7684\u4e8b\u662f\u5426\u8fd8\u8bda\u5b9e\u3001\u8eab\u8fb9\u4eba\u662f\u5426\u5b88\u7ea6\uff0c\u4ee5\u53ca\u4e00\u4e2a\u7a7a\u95f4\u5b89\u4e0d\u5b89\u5168\u3001\u503c\u4e0d\u503c\u5f97\u7559\u4e0b\u3002"
            } else {
                "Checks whether $stakes work is still honest, whether close people keep their word, and whether the room feels safe enough to stay."
            }
        }
        "fears" -> {
            val spaceName = concreteSpace
            if (zh) {
                "\u5bb3\u6015${spaceName}\u53d8\u6210\u821e\u53f0\uff0c\u8fde\u8fdf\u7591\u90fd\u8981\u5f53\u4f17\u89e3\u91ca\u6e05\u695a\u3002"
            } else {
                "Fears the $spaceName becoming a stage where every hesitation has to be explained in public."
            }
        }
        "relationships" -> if (relationship.isBlank()) {
            // A blank relationship gives the fixed small-circle text. A non-blank one also uses
            // subjectName, which ties this field to prototype or friend.name.
            if (zh) {
                "\u5708\u5b50\u5f88\u5c0f\uff1a\u4e00\u4e2a\u8bf4\u8bdd\u76f4\u63a5\u7684\u540c\u4e8b\uff0c\u4e00\u4e2a\u77e5\u9053\u592a\u591a\u65e7\u4e8b\u7684\u4eba\uff0c\u8fd8\u6709\u51e0\u4e2a\u53ea\u5728\u7279\u5b9a\u573a\u5408\u53ef\u4fe1\u7684\u4eba\u3002"
            } else {
                "Keeps a small circle: one blunt colleague, one old contact who knows too much, and a few people trusted only in specific rooms."
            }
        } else if (zh) {
            "\u6709\u4e00\u6bb5${relationship}\u7684\u7275\u8fde\uff0c\u4e5f\u6709\u540c\u4e8b\u3001\u65e7\u8054\u7cfb\u4eba\uff0c\u4ee5\u53ca\u89c1\u8fc7${subjectName}\u672a\u5b8c\u6210\u6837\u5b50\u7684\u4eba\u3002"
        } else {
            "Keeps an $relationship bond as part of a wider circle: colleagues, old contacts, and people who remember the unfinished version of $subjectName."
        }
        "desires" -> {
            val spaceName = concreteSpace
            // This template uses both derived values; with prototype "Mira" and a kitchen seed,
            // the English text reads "Wants the kitchen and the life around Mira ...".
            if (zh) {
                "\u60f3\u8ba9${spaceName}\u548c\u56f4\u7ed5${subjectName}\u7684\u751f\u6d3b\u50cf\u662f\u81ea\u5df1\u6323\u6765\u7684\uff0c\u4e0d\u662f\u501f\u6765\u7684\uff1b\u4e5f\u60f3\u6709\u4eba\u5148\u770b\u89c1\u8fc7\u7a0b\uff0c\u800c\u4e0d\u662f\u53ea\u770b\u7ed3\u679c\u3002"
            } else {
                "Wants the $spaceName and the life around $subjectName to feel earned, not borrowed; wants someone to notice the work before the result."
            }
        }
        "appearanceAndPosture" -> if (zh) {
            "\u80a9\u9888\u5e38\u5e26\u7740\u7d2f\uff0c\u773c\u795e\u5f88\u8b66\u89c9\uff1b\u88ab\u95ee\u5230\u96be\u9898\u524d\uff0c\u4f1a\u5148\u78b0\u4e00\u4e0b\u624b\u8fb9\u7684\u4e1c\u897f\u3002"
        } else {
            "Carries tired shoulders, alert eyes, and a habit of touching nearby objects before answering hard questions."
        }
        else -> ""
    }
}

// Picks a concrete place name from keywords in the seed text, falling back to the profession.
private fun concretePersonaSpace(
    seedText: String,
    profession: String,
    zh: Boolean
): String {
    // Only the English keywords are compared against the lowercased copy, while the escaped
    // literals are matched against the original seedText; lowercasing with Locale.ROOT keeps the
    // result independent of the device locale.
    val normalized = seedText.lowercase(Locale.ROOT)
    // Branches are tried top to bottom and the first match wins, so a seed containing both
    // "studio" and "kitchen" yields the studio. Matching is by substring, so "backstage" also
    // selects the stage.
    return when {
        "studio" in normalized || "\u5de5\u4f5c\u5ba4" in seedText -> if (zh) "\u5de5\u4f5c\u5ba4" else "studio"
        "kitchen" in normalized || "\u53a8\u623f" in seedText -> if (zh) "\u53a8\u623f" else "kitchen"
        "stage" in normalized || "\u821e\u53f0" in seedText -> if (zh) "\u821e\u53f0" else "stage"
        "hospital" in normalized || "\u533b\u9662" in seedText -> if (zh) "\u533b\u9662\u8d70\u5eca" else "hospital corridor"
        "campus" in normalized || "\u6821\u56ed" in seedText -> if (zh) "\u6821\u56ed\u5c0f\u8def" else "campus path"
        // This branch is reached only when no keyword matched; for example, seed "Nurse" with
        // profession "Nurse" and zh false gives "Nurse workspace", and a blank profession falls
        // through to "desk by the window".
        profession.isNotBlank() -> if (zh) "${profession}\u7684\u5de5\u4f5c\u89d2\u843d" else "$profession workspace"
        else -> if (zh) "\u7a97\u8fb9\u4e66\u684c" else "desk by the window"
    }
}

/*
 * Turns free-text summaries and social events into persona and relationship data, and returns new
 * collections without changing its inputs. appraiseSocialInteraction scores one event into a
 * SocialAppraisal. relationshipEpisodeForInteraction copies that appraisal into a
 * RelationshipEpisode, and appendRelationshipEpisode files the episode under its pair key.
 * buildSocialRelationSummaries later reads that map through socialPairKey, so episodes must be
 * stored under keys built the same way or they are never found.
 */
/**
 * Returns matched keys in the fixed order of the add calls below, and never an empty list. The
 * Chinese keyword lists are used only when the normalized code equals "zh". Any other code uses
 * the English lists.
 */
private fun inferredPersonaAttributeKeys(summary: String, languageCode: String): List<String> {
    val lower = summary.lowercase(Locale.ROOT)
    val zh = normalizeAppLanguageCode(languageCode) == "zh"
    val keys = mutableListOf<String>()
    fun add(key: String, keywords: List<String>) {
        // Matching is by case-insensitive substring, not whole words. The key check keeps each key
        // in the list at most once.
        if (keywords.any { lower.contains(it.lowercase(Locale.ROOT)) } && key !in keys) {
            keys += key
        }
    }
    add(
        "dailyLife",
        if (zh) listOf("今天", "早上", "下午", "晚上", "去了", "待在", "做了")
        else listOf("today", "morning", "afternoon", "night", "walked", "worked", "spent")
    )
    add(
        "dreams",
        if (zh) listOf("梦想", "目标", "希望", "慢慢实现")
        else listOf("dream", "goal", "hope", "becoming real")
    )
    add(
        "majorEvents",
        if (zh) listOf("决定", "改变", "离开", "搬", "失去", "赢得")
        else listOf("decided", "changed", "left", "moved", "lost", "won")
    )
    add(
        "relationships",
        if (zh) listOf("朋友", "家人", "关系", "一起", "分开")
        else listOf("friend", "family", "relationship", "together", "apart")
    )
    add(
        "fears",
        if (zh) listOf("害怕", "恐惧", "担心", "焦虑")
        else listOf("afraid", "fear", "scared", "anxious")
    )
    return keys.ifEmpty { listOf("dailyLife") }
}

/**
 * If the compacted existing text is blank, the result is just the event compacted to 180
 * characters. If the existing text already contains the event (ignoring case), it is returned
 * unchanged, so the same summary is not appended twice. Otherwise the two parts are joined with "
 * / " and capped at 360, plus an ellipsis.
 */
private fun mergePersonaAttributeValue(existing: String, eventSummary: String): String {
    val existingCompact = existing.compactPersonaText(220)
    val eventCompact = eventSummary.compactPersonaText(180)
    if (existingCompact.isBlank()) return eventCompact
    if (existingCompact.contains(eventCompact, ignoreCase = true)) return existingCompact
    return "$existingCompact / $eventCompact".compactPersonaText(360)
}

/**
 * Collapses every run of whitespace to one space and then trims. Over-long text is cut to
 * maxLength characters and gets "..." added, so the result can be up to maxLength + 3 long. A
 * negative maxLength makes take throw.
 */
internal fun String.compactPersonaText(maxLength: Int): String {
    val compact = this.replace(Regex("\\s+"), " ").trim()
    return if (compact.length <= maxLength) compact else compact.take(maxLength) + "..."
}

/**
 * Sorting makes the key independent of argument order: ("b", "a") and ("a", "b") both give "a|b".
 */
fun socialPairKey(firstId: String, secondId: String): String = listOf(firstId, secondId).sorted().joinToString("|")

/**
 * The root and all its descendants are removed, at any depth. A reply that appears before its
 * parent in the list is picked up on a later pass. If commentId does not exist, only comments
 * whose parentCommentId equals it are removed, along with their replies.
 */
fun removeMomentCommentCascade(comments: List<Comment>, commentId: String): List<Comment> {
    val removedIds = mutableSetOf(commentId)
    var changed = true
    // Repeat until no further replies to removed comments are found.
    while (changed) {
        changed = false
        comments.forEach { comment ->
            if (comment.parentCommentId in removedIds && removedIds.add(comment.id)) changed = true
        }
    }
    return comments.filterNot { it.id in removedIds }
}

fun buildSocialRelationSummaries(
    friends: List<Friend>,
    groupChats: List<GroupChat>,
    relationshipEpisodes: Map<String, List<RelationshipEpisode>> = emptyMap()
): List<SocialRelationSummary> {
    // Sorting by lowercase name and then by id makes each pair's left and right sides
    // deterministic. Each unordered pair is visited exactly once.
    val sortedFriends = friends.sortedWith(compareBy<Friend> { it.name.lowercase(Locale.ROOT) }.thenBy { it.id })
    return buildList {
        for (i in sortedFriends.indices) {
            for (j in i + 1 until sortedFriends.size) {
                val first = sortedFriends[i]
                val second = sortedFriends[j]
                // Non-null only when both friends have the same group and it is not blank.
                val sameGroup = first.group?.takeIf { it.isNotBlank() && it == second.group }
                val sharedChats = groupChats
                    .filter { chat -> chat.memberIds.contains(first.id) && chat.memberIds.contains(second.id) }
                    .sortedBy { it.name.lowercase(Locale.ROOT) }
                val episodes = relationshipEpisodes[socialPairKey(first.id, second.id)].orEmpty()
                    .sortedByDescending { it.createdAt }
                // Pairs with no shared group, no shared chat and no episode are left out of the
                // result.
                if (sameGroup == null && sharedChats.isEmpty() && episodes.isEmpty()) continue
                val reasons = buildList {
                    sameGroup?.let { add("同分组：$it") }
                    sharedChats.forEach { add("共同群聊：${it.name}") }
                    // Only the newest episode adds a reason, because the list was sorted newest
                    // first.
                    episodes.firstOrNull()?.let { latest ->
                        add("近期互动：${latest.perceivedIntent}")
                    }
                }
                add(
                    SocialRelationSummary(
                        leftCharacterId = first.id,
                        rightCharacterId = second.id,
                        leftName = first.name,
                        rightName = second.name,
                        status = when {
                            // Precedence: a shared group plus a shared chat gives Close, then
                            // group alone, then chat alone. A pair that appears only through
                            // episodes is Evolving.
                            sameGroup != null && sharedChats.isNotEmpty() -> SocialRelationStatus.Close
                            sameGroup != null -> SocialRelationStatus.SameGroup
                            sharedChats.isNotEmpty() -> SocialRelationStatus.GroupOnly
                            else -> SocialRelationStatus.Evolving
                        },
                        reasons = reasons
                    )
                )
            }
        }
    }
}

fun appraiseSocialInteraction(
    axes: SocialRelationAxes,
    channel: SocialGraphChannel,
    eventType: SocialGraphEventType,
    salience: Int,
    nowMillis: Long = System.currentTimeMillis()
): SocialAppraisal {
    val safeSalience = salience.coerceIn(0, 100)
    // Salience buckets: 0–33 gives 1, 34–67 gives 2, and 68–100 gives 3 (100 / 34 = 2, plus 1).
    val intensity = (safeSalience / 34 + 1).coerceIn(1, 3)
    val visibility = when (channel) {
        SocialGraphChannel.PrivateChat -> RelationshipVisibility.PrivateDyad
        SocialGraphChannel.GroupChat -> RelationshipVisibility.GroupRoom
        SocialGraphChannel.Moment -> RelationshipVisibility.MomentAudience
    }
    val base = when (eventType) {
        SocialGraphEventType.Agreement -> SocialRelationDelta(warmth = 1, trust = 2, reciprocity = 2, tension = -1, familiarity = 2)
        SocialGraphEventType.Banter -> SocialRelationDelta(warmth = 2, trust = 2, tension = 1, attraction = 2, familiarity = 1, statusPressure = 1)
        SocialGraphEventType.Support -> SocialRelationDelta(warmth = 1, trust = 3, reciprocity = 3, tension = -2, familiarity = 3)
        SocialGraphEventType.Friction -> SocialRelationDelta(trust = -2, reciprocity = -1, tension = 3, rivalry = 1, familiarity = -2, statusPressure = 2)
        SocialGraphEventType.Rivalry -> SocialRelationDelta(warmth = 1, trust = -1, tension = 2, rivalry = 3, familiarity = -1, statusPressure = 3)
        SocialGraphEventType.Ambiguity -> SocialRelationDelta(warmth = 1, trust = 1, tension = 1, attraction = 3, familiarity = 1, statusPressure = 1)
    }
    val delta = base.scaled(intensity)
    val tone = when (eventType) {
        SocialGraphEventType.Agreement -> "align" to "aligned"
        SocialGraphEventType.Banter -> "tease" to "playful"
        SocialGraphEventType.Support -> "support" to "cared_for"
        SocialGraphEventType.Friction -> "pushback" to "irritated"
        SocialGraphEventType.Rivalry -> "compete" to "competitive"
        SocialGraphEventType.Ambiguity -> "test_closeness" to "charged"
    }
    val pressure = when (channel) {
        // Private chats carry the least audience pressure. For example, salience 80 gives 8 + 8 =
        // 16 here, versus 42 + 20 = 62 in a group chat.
        SocialGraphChannel.PrivateChat -> (8 + safeSalience / 10).coerceIn(0, 100)
        SocialGraphChannel.GroupChat -> (42 + safeSalience / 4).coerceIn(0, 100)
        SocialGraphChannel.Moment -> (34 + safeSalience / 5).coerceIn(0, 100)
    }
    // Uses integer division throughout. Example: Friction in a group chat with salience 80,
    // tension 30 and rivalry 16 gives 42 + 31 + 16 + 5 + 2 = 96.
    val faceRisk = (
        when (eventType) {
            SocialGraphEventType.Agreement, SocialGraphEventType.Support -> 8
            SocialGraphEventType.Banter, SocialGraphEventType.Ambiguity -> 24
            SocialGraphEventType.Friction -> 42
            SocialGraphEventType.Rivalry -> 50
        } + pressure / 2 + safeSalience / 5 + axes.tension / 6 + axes.rivalry / 8
        ).coerceIn(0, 100)
    val repair = when (eventType) {
        SocialGraphEventType.Agreement, SocialGraphEventType.Support -> (axes.trust / 4 + 12).coerceIn(0, 100)
        SocialGraphEventType.Banter, SocialGraphEventType.Ambiguity -> (axes.warmth / 3 + 18 + axes.attraction / 4).coerceIn(0, 100)
        // Depends on faceRisk, so it must be computed after it. Higher face risk lowers the repair
        // chance for conflict events.
        SocialGraphEventType.Friction, SocialGraphEventType.Rivalry -> (axes.trust / 3 + 20 + axes.warmth / 4 + safeSalience / 6 - faceRisk / 5).coerceIn(0, 100)
    }
    // An Agreement is remembered only at salience 45 or above, while every other event type is
    // always remembered.
    return SocialAppraisal(
        visibility = visibility,
        perceivedIntent = tone.first,
        emotionalTone = tone.second,
        audiencePressure = pressure,
        reciprocitySignal = delta.reciprocity,
        faceRisk = faceRisk,
        repairOpportunity = repair,
        delta = delta,
        shouldStoreEpisode = safeSalience >= 45 || eventType != SocialGraphEventType.Agreement
    )
}

/**
 * The pair key is taken as given. To be found by buildSocialRelationSummaries, it must come from
 * socialPairKey. Salience is clamped to 0–100 again here.
 */
fun relationshipEpisodeForInteraction(
    pairKey: String,
    actorId: String,
    targetId: String,
    channel: SocialGraphChannel,
    eventType: SocialGraphEventType,
    appraisal: SocialAppraisal,
    salience: Int,
    nowMillis: Long = System.currentTimeMillis()
): RelationshipEpisode = RelationshipEpisode(
    pairKey = pairKey,
    actorId = actorId,
    targetId = targetId,
    channel = channel,
    eventType = eventType,
    visibility = appraisal.visibility,
    perceivedIntent = appraisal.perceivedIntent,
    emotionalTone = appraisal.emotionalTone,
    audiencePressure = appraisal.audiencePressure,
    reciprocitySignal = appraisal.reciprocitySignal,
    faceRisk = appraisal.faceRisk,
    repairOpportunity = appraisal.repairOpportunity,
    delta = appraisal.delta,
    salience = salience.coerceIn(0, 100),
    createdAt = nowMillis
)

fun appendRelationshipEpisode(
    episodesByPair: Map<String, List<RelationshipEpisode>>,
    episode: RelationshipEpisode,
    limit: Int = 20
): Map<String, List<RelationshipEpisode>> {
    val merged = episodesByPair.toMutableMap()
    // The new episode is placed first, so distinctBy keeps it over any older entry with the same
    // id. The sort is stable, so it also stays ahead on equal timestamps. A limit of 0 or less
    // keeps one episode, and the input map is left unchanged.
    merged[episode.pairKey] = (listOf(episode) + merged[episode.pairKey].orEmpty())
        .distinctBy { it.id }
        .sortedByDescending { it.createdAt }
        .take(limit.coerceAtLeast(1))
    return merged
}

/*
 * Builds, ages and reconciles records of what each friend believes about a pair's relationship,
 * and plans private exchanges that can later correct or reinforce those beliefs. Records come from
 * social-world candidates, profile-scene feedback or lived episodes, and each expires a fixed time
 * after it is observed. appendSocialPerceptionRecords merges new records into a bounded,
 * deduplicated list after fading and pruning old ones. The reconcileSocialBeliefs overloads first
 * fade stale records, then adjust the beliefs of observers outside a pair when new visible text
 * arrives. advancePrivateBeliefExchanges plans at most one exchange per global cooldown, and
 * resolvePrivateBeliefExchange completes one exchange and applies it to its source record.
 */
/**
 * Candidate overload. Each observer gets one record, and Chinese and English summaries are built
 * from the same observer name, pair name, access and valence.
 */
fun createSocialPerceptionRecords(
    candidate: SocialWorldCandidate,
    eventType: SocialGraphEventType,
    salience: Int,
    members: List<Friend>,
    responderId: String,
    sourceEpisodeId: String?,
    nowMillis: Long
): List<SocialPerceptionRecord> {
    val valence = socialPerceptionValence(eventType)
    val groupMemberIds = members.map { it.id }.toSet()
    // The actor, target, witness and responder come first, then the group members, and distinct
    // keeps the first occurrence of each id. A null actor, target or witness is dropped by
    // listOfNotNull.
    val observers = listOfNotNull(candidate.actorId, candidate.targetId, candidate.witnessId, responderId)
        .plus(members.map { it.id })
        .distinct()
    return observers.mapNotNull { observerId ->
        val isPairMember = socialPairContains(candidate.pairKey, observerId)
        // An observer is dropped only when members is non-empty and the observer is neither a
        // member, in the pair, the witness nor the responder. Example: an actor who is outside
        // both the pair and members is skipped, while with an empty members list every observer is
        // kept.
        if (members.isNotEmpty() && observerId !in groupMemberIds && !isPairMember &&
            observerId != candidate.witnessId && observerId != responderId
        ) return@mapNotNull null
        // Order of cases matters: a pair member who is also the witness or responder gets Direct,
        // not Witnessed.
        val access = when {
            isPairMember -> SocialPerceptionAccess.Direct
            observerId == candidate.witnessId || observerId == responderId -> SocialPerceptionAccess.Witnessed
            else -> SocialPerceptionAccess.Overheard
        }
        val metrics = socialPerceptionMetrics(
            access = access,
            valence = valence,
            salience = salience
        )
        SocialPerceptionRecord(
            observerId = observerId,
            pairKey = candidate.pairKey,
            access = access,
            valence = valence,
            confidence = metrics.confidence,
            concern = metrics.concern,
            misreadRisk = metrics.misreadRisk,
            sourceEpisodeId = sourceEpisodeId,
            sourceCandidateId = candidate.id,
            summaryZh = socialPerceptionSummary(
                observerName = friendName(observerId, members),
                pairName = socialPerceptionPairName(candidate.pairKey, members),
                access = access,
                valence = valence,
                isEnglish = false
            ),
            summaryEn = socialPerceptionSummary(
                observerName = friendName(observerId, members),
                pairName = socialPerceptionPairName(candidate.pairKey, members),
                access = access,
                valence = valence,
                isEnglish = true
            ),
            observedAtMillis = nowMillis,
            expiresAtMillis = nowMillis + socialPerceptionRetentionMillis
        )
    }
}
/**
 * Returns null for Neutral feedback. Otherwise it returns one Direct record for targetId, with
 * metrics derived from the clamped score. Example: with shouldIncreaseDebt and score 30, the
 * result is Tense with confidence max(55,30)=55, concern max(58,30)=58 and misreadRisk
 * max(42,100-15)=85. Without debt and with score 90, the result is Supportive with confidence 90,
 * concern max(18,10)=18 and misreadRisk max(12,48-30)=18.
 */
fun createProfileScenePerceptionRecord(
    candidate: SocialWorldCandidate,
    feedback: ProfileSceneFeedback,
    targetId: String,
    sourceEpisodeId: String?,
    nowMillis: Long = System.currentTimeMillis()
): SocialPerceptionRecord? {
    if (feedback.kind == ProfileSceneFeedbackKind.Neutral) return null
    val score = feedback.score.coerceIn(0, 100)
    val valence = if (feedback.shouldIncreaseDebt) SocialPerceptionValence.Tense else SocialPerceptionValence.Supportive
    return SocialPerceptionRecord(
        observerId = targetId,
        pairKey = candidate.pairKey,
        access = SocialPerceptionAccess.Direct,
        valence = valence,
        confidence = max(55, score).coerceIn(0, 100),
        concern = (if (feedback.shouldIncreaseDebt) max(58, score) else max(18, 100 - score)).coerceIn(0, 100),
        misreadRisk = (if (feedback.shouldIncreaseDebt) max(42, 100 - score / 2) else max(12, 48 - score / 3)).coerceIn(0, 100),
        sourceEpisodeId = sourceEpisodeId,
        sourceCandidateId = candidate.id,
        summaryZh = feedback.summaryZh,
        summaryEn = feedback.summaryEn,
        observedAtMillis = nowMillis,
        expiresAtMillis = nowMillis + socialPerceptionRetentionMillis
    )
}
/**
 * Episode overload. Only observers inside the episode's pair are kept, so every record is Direct,
 * shares the same metrics and carries fixed summaries. Observers outside the pair produce nothing.
 */
fun createSocialPerceptionRecords(
    episode: RelationshipEpisode,
    observerIds: List<String>,
    sourceCandidateId: String? = null,
    nowMillis: Long = System.currentTimeMillis()
): List<SocialPerceptionRecord> {
    val valence = socialPerceptionValence(episode.eventType)
    // An empty result follows when no observer id belongs to episode.pairKey.
    return observerIds
        .filter { socialPairContains(episode.pairKey, it) }
        .distinct()
        .map { observerId ->
            val metrics = socialPerceptionMetrics(
                access = SocialPerceptionAccess.Direct,
                valence = valence,
                salience = episode.salience
            )
            SocialPerceptionRecord(
                observerId = observerId,
                pairKey = episode.pairKey,
                access = SocialPerceptionAccess.Direct,
                valence = valence,
                confidence = metrics.confidence,
                concern = metrics.concern,
                misreadRisk = metrics.misreadRisk,
                sourceEpisodeId = episode.id,
                sourceCandidateId = sourceCandidateId,
                summaryZh = "这次互动是当事人直接经历到的片段。",
                summaryEn = "This was a direct lived exchange within this pair.",
                observedAtMillis = nowMillis,
                expiresAtMillis = nowMillis + socialPerceptionRetentionMillis
            )
        }
}
/**
 * Existing records are faded first. Records whose expiry is at or before nowMillis are then
 * dropped, while records with a null expiry are kept.
 */
fun appendSocialPerceptionRecords(
    existing: List<SocialPerceptionRecord>,
    newRecords: List<SocialPerceptionRecord>,
    nowMillis: Long = System.currentTimeMillis(),
    limit: Int = socialPerceptionMaxRecords
): List<SocialPerceptionRecord> {
    val reconciled = reconcileSocialBeliefs(existing, nowMillis)
        .filterNot { it.expiresAtMillis != null && it.expiresAtMillis <= nowMillis }
    val seen = linkedSetOf<String>()
    // New records are placed ahead of existing ones, so on equal observedAtMillis the stable sort
    // keeps the new record first. The seen set then keeps only the first, newest record per key.
    // The key falls back from candidate id to episode id to the timestamp. The result holds at
    // least one record when any remain, even if limit is zero or negative.
    return (newRecords + reconciled)
        .sortedByDescending { it.observedAtMillis }
        .filter { record ->
            seen.add("${record.observerId}|${record.pairKey}|${record.sourceCandidateId ?: record.sourceEpisodeId ?: record.observedAtMillis}")
        }
        .take(limit.coerceAtLeast(1))
}
/**
 * Fading only rewrites fields: the record stays in the list. Concern is capped at 20, misreadRisk
 * is raised to at least 70, and a null revision count counts as 0 before it is incremented.
 */
fun reconcileSocialBeliefs(
    records: List<SocialPerceptionRecord>,
    nowMillis: Long = System.currentTimeMillis()
): List<SocialPerceptionRecord> {
    return records.map { record ->
        if (shouldFadeSocialBelief(record, nowMillis)) {
            record.copy(
                beliefStatus = SocialBeliefStatus.Faded,
                concern = record.concern.coerceAtMost(20),
                misreadRisk = record.misreadRisk.coerceAtLeast(70),
                beliefRevisionCount = (record.beliefRevisionCount ?: 0) + 1,
                lastReconciledAtMillis = nowMillis,
                reconciliationSummaryZh = "这个线索时间太久、置信度太低，已经淡出当前判断。",
                reconciliationSummaryEn = "This cue is old and uncertain, so it has faded out of the current read."
            )
        } else {
            record
        }
    }
}
/**
 * Text-driven overload. After fading, only non-faded records for this pairKey are touched, and
 * only when their observer is outside the pair and is neither the actor nor the target. Those
 * onlookers are the ones whose read can be confirmed or contradicted.
 */
fun reconcileSocialBeliefs(
    records: List<SocialPerceptionRecord>,
    pairKey: String,
    eventType: SocialGraphEventType,
    visibleText: String,
    actorId: String,
    targetId: String,
    members: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): List<SocialPerceptionRecord> {
    val participantIds = setOf(actorId, targetId)
    val newValence = socialPerceptionValence(eventType)
    return reconcileSocialBeliefs(records, nowMillis).map { record ->
        if (record.pairKey != pairKey || record.beliefStatus == SocialBeliefStatus.Faded) {
            return@map record
        }
        if (socialPairContains(pairKey, record.observerId) || record.observerId in participantIds) {
            return@map record
        }
        when {
            // Correction is tested before reinforcement, so a record that satisfies both is marked
            // Corrected.
            shouldCorrectSocialBelief(record, newValence, visibleText) ->
                reconciledSocialBeliefRecord(record, SocialBeliefStatus.Corrected, newValence, members, nowMillis)
            shouldReinforceSocialBelief(record, newValence, visibleText) ->
                reconciledSocialBeliefRecord(record, SocialBeliefStatus.Reinforced, newValence, members, nowMillis)
            else -> record
        }
    }
}
/**
 * Applies to exactly one record, the one whose id, observer and pair all match the exchange and
 * which is not faded. Every other record passes through after fading.
 */
fun applyPrivateBeliefExchangeToRecords(
    exchange: PrivateBeliefExchange,
    records: List<SocialPerceptionRecord>,
    visibleText: String,
    friends: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): List<SocialPerceptionRecord> {
    val resolvedValence = if (socialBeliefVisibleTextSuggestsFriction(visibleText)) {
        SocialPerceptionValence.Tense
    } else {
        SocialPerceptionValence.Supportive
    }
    return reconcileSocialBeliefs(records, nowMillis).map { record ->
        if (record.id != exchange.sourcePerceptionId ||
            record.observerId != exchange.observerId ||
            record.pairKey != exchange.pairKey ||
            record.beliefStatus == SocialBeliefStatus.Faded
        ) {
            return@map record
        }
        when {
            // A correction always sets the valence to Supportive, whatever resolvedValence is.
            shouldCorrectSocialBelief(record, resolvedValence, visibleText) ->
                privatelyReconciledSocialBeliefRecord(record, exchange, SocialBeliefStatus.Corrected, SocialPerceptionValence.Supportive, friends, nowMillis)
            // Friction in the text forces the Reinforced branch with a Tense valence even when
            // shouldReinforceSocialBelief is false.
            shouldReinforceSocialBelief(record, resolvedValence, visibleText) ||
                resolvedValence == SocialPerceptionValence.Tense ->
                privatelyReconciledSocialBeliefRecord(record, exchange, SocialBeliefStatus.Reinforced, resolvedValence, friends, nowMillis)
            else -> record
        }
    }
}
/**
 * Existing exchanges are normalized against the current friend ids first. A new exchange is
 * planned only when fewer than 8 remain and the cooldown has passed. Example: with
 * lastExchangeAtMillis at 0, nowMillis at 9 hours skips planning, while 10 hours allows it.
 */
fun advancePrivateBeliefExchanges(
    records: List<SocialPerceptionRecord>,
    friends: List<Friend>,
    exchanges: List<PrivateBeliefExchange>,
    lastExchangeAtMillis: Long?,
    nowMillis: Long = System.currentTimeMillis()
): PrivateBeliefExchangeAdvanceResult {
    val validFriendIds = friends.map { it.id }.toSet()
    val acceptedExchanges = privateBeliefNormalizedExchanges(
        exchanges = exchanges,
        friendIds = validFriendIds,
        nowMillis = nowMillis
    ).toMutableList()
    val newExchanges = mutableListOf<PrivateBeliefExchange>()
    // The cooldown timestamp moves to nowMillis only when an exchange is actually planned.
    // Otherwise the caller gets back the same value it passed in.
    var nextGlobalCooldownAt = lastExchangeAtMillis
    if (acceptedExchanges.size < privateBeliefMaxStoredExchanges &&
        (lastExchangeAtMillis == null || nowMillis - lastExchangeAtMillis >= privateBeliefGlobalCooldownMillis)
    ) {
        val planned = privateBeliefPlannedExchange(records, friends, acceptedExchanges, nowMillis)
        if (planned != null) {
            acceptedExchanges.add(0, planned)
            newExchanges.add(planned)
            nextGlobalCooldownAt = nowMillis
        }
    }
    // The earliest notBeforeMillis comes first and a higher score breaks ties. Capping at 8 can
    // drop an exchange that was just planned if its notBeforeMillis sorts it last, yet that
    // exchange still appears in newExchanges.
    val normalized = acceptedExchanges
        .sortedWith(compareBy<PrivateBeliefExchange> { it.notBeforeMillis }.thenByDescending { it.score })
        .take(privateBeliefMaxStoredExchanges)
    return PrivateBeliefExchangeAdvanceResult(
        exchanges = normalized,
        newExchanges = newExchanges,
        lastExchangeAtMillis = nextGlobalCooldownAt
    )
}
fun resolvePrivateBeliefExchange(
    exchange: PrivateBeliefExchange,
    records: List<SocialPerceptionRecord>,
    visibleText: String,
    friends: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): PrivateBeliefExchangeResolutionResult {
    // The completed copy, not the incoming exchange, is passed on and returned, so the caller
    // should store the exchange from the result.
    val realized = exchange.copy(
        status = PrivateBeliefExchangeStatus.Completed,
        completedAtMillis = nowMillis
    )
    val reconciledRecords = applyPrivateBeliefExchangeToRecords(
        exchange = realized,
        records = records,
        visibleText = visibleText,
        friends = friends,
        nowMillis = nowMillis
    )
    return PrivateBeliefExchangeResolutionResult(
        exchange = realized,
        records = reconciledRecords
    )
}

/*
 * Turns one due private belief exchange between friends into a completed dialogue, and from it
 * derives updated perception records, a relationship episode and a trust disclosure boundary. It
 * also builds prompt context strings from exchanges and perception records.
 * resolveDuePrivateBeliefExchanges picks the exchange and hands it to
 * realizePrivateBeliefExchange, which renders the dialogue twice: first without a boundary, so a
 * boundary can be derived from it, then again under that boundary. The context builders filter by
 * observer, expiry and status, and return an empty string when nothing qualifies. The private
 * helpers map event types to a valence and derive certainty metrics from access and salience.
 */
fun realizePrivateBeliefExchange(
    exchange: PrivateBeliefExchange,
    records: List<SocialPerceptionRecord>,
    relationAxes: Map<String, SocialRelationAxes>,
    friends: List<Friend>,
    disclosureBoundaries: Map<String, TrustDisclosureBoundary>,
    nowMillis: Long
): PrivateBeliefExchangeResolutionResult {
    // axes is null when the pair has no entry, and that null is passed on to the outcome and
    // dialogue helpers.
    val axes = relationAxes[exchange.pairKey]
    val outcome = privateBeliefDialogueOutcome(exchange, axes)
    // This first pass has no boundary, so its disclosure comes only from the outcome; it exists to
    // feed updatedTrustDisclosureBoundary.
    val initialDialogue = privateBeliefRealizedDialogue(
        exchange = exchange,
        axes = axes,
        friends = friends,
        outcomeOverride = outcome,
        disclosureOverride = privateBeliefDialogueDisclosure(outcome),
        boundary = null,
        nowMillis = nowMillis
    )
    val disclosureBoundary = updatedTrustDisclosureBoundary(
        exchange = exchange,
        dialogue = initialDialogue,
        boundaries = disclosureBoundaries,
        axes = axes,
        friends = friends,
        nowMillis = nowMillis
    )
    // The second pass keeps the same outcome. It uses the boundary's allowed disclosure when a
    // boundary comes back, otherwise the first pass's disclosure.
    val dialogue = privateBeliefRealizedDialogue(
        exchange = exchange,
        axes = axes,
        friends = friends,
        outcomeOverride = outcome,
        disclosureOverride = disclosureBoundary?.allowedDisclosure ?: initialDialogue.disclosure,
        boundary = disclosureBoundary,
        nowMillis = nowMillis
    )
    // Marking the exchange Completed keeps later resolve calls from picking it again, since they
    // only take Pending exchanges.
    val updated = exchange.copy(
        status = PrivateBeliefExchangeStatus.Completed,
        completedAtMillis = nowMillis,
        summaryZh = dialogue.summaryZh,
        summaryEn = dialogue.summaryEn,
        promptCueZh = dialogue.cueZh,
        promptCueEn = dialogue.cueEn,
        dialogue = dialogue
    )
    // Records and the episode are built from the completed copy, so they see its resolved time and
    // final dialogue.
    return PrivateBeliefExchangeResolutionResult(
        exchange = updated,
        records = applyPrivateBeliefExchangeToRecords(
            exchange = updated,
            records = records,
            visibleText = privateBeliefResolutionText(dialogue.outcome),
            friends = friends,
            nowMillis = nowMillis
        ),
        episode = privateBeliefRelationshipEpisode(
            exchange = updated,
            dialogue = dialogue,
            nowMillis = nowMillis
        ),
        disclosureBoundary = disclosureBoundary
    )
}

/**
 * Resolves at most one exchange per call and normalizes the whole list against current friend ids
 * either way.
 */
fun resolveDuePrivateBeliefExchanges(
    exchanges: List<PrivateBeliefExchange>,
    records: List<SocialPerceptionRecord>,
    relationAxes: Map<String, SocialRelationAxes>,
    friends: List<Friend>,
    disclosureBoundaries: Map<String, TrustDisclosureBoundary> = emptyMap(),
    nowMillis: Long = System.currentTimeMillis()
): PrivateBeliefExchangeDueResolutionResult {
    // Due means Pending and inside the window from notBeforeMillis inclusive to expiresAtMillis
    // exclusive. Highest score wins, and ties go to the earliest created: with two exchanges at
    // score 70 created at 5 and at 3, the one created at 3 is chosen.
    val due = exchanges
        .filter { it.status == PrivateBeliefExchangeStatus.Pending }
        .filter { it.notBeforeMillis <= nowMillis && it.expiresAtMillis > nowMillis }
        .sortedWith(compareByDescending<PrivateBeliefExchange> { it.score }.thenBy { it.createdAtMillis })
        .firstOrNull()
    val friendIds = friends.map { it.id }.toSet()
    // Even with nothing due, exchanges are still normalized, while records and boundaries are
    // returned unchanged.
    if (due == null) {
        return PrivateBeliefExchangeDueResolutionResult(
            exchanges = privateBeliefNormalizedExchanges(exchanges, friendIds, nowMillis),
            records = records,
            disclosureBoundaries = disclosureBoundaries
        )
    }
    val result = realizePrivateBeliefExchange(
        exchange = due,
        records = records,
        relationAxes = relationAxes,
        friends = friends,
        disclosureBoundaries = disclosureBoundaries,
        nowMillis = nowMillis
    )
    // Replacement matches by id, so every item sharing the due id gets the completed exchange.
    val updatedExchanges = exchanges.map { item -> if (item.id == due.id) result.exchange else item }
    // The boundary is stored under its storageKey, overwriting any earlier entry with that key.
    val updatedBoundaries = result.disclosureBoundary?.let { boundary ->
        disclosureBoundaries + (boundary.storageKey to boundary)
    } ?: disclosureBoundaries
    // episodes holds zero or one entry.
    return PrivateBeliefExchangeDueResolutionResult(
        exchanges = privateBeliefNormalizedExchanges(updatedExchanges, friendIds, nowMillis),
        records = result.records,
        episodes = listOfNotNull(result.episode),
        disclosureBoundaries = updatedBoundaries
    )
}

/**
 * Builds a prompt block from this observer's unexpired Pending or Completed exchanges, or returns
 * an empty string when none qualify.
 */
fun privateBeliefExchangeContext(
    observer: Friend,
    exchanges: List<PrivateBeliefExchange>,
    friends: List<Friend>,
    isEnglish: Boolean,
    nowMillis: Long = System.currentTimeMillis(),
    limit: Int = 1
): String {
    // Completed exchanges sort ahead of Pending ones, then newest first. A limit of zero or less
    // still takes one item.
    val items = exchanges
        .filter { it.observerId == observer.id && it.expiresAtMillis > nowMillis }
        .filter { it.status == PrivateBeliefExchangeStatus.Pending || it.status == PrivateBeliefExchangeStatus.Completed }
        .sortedWith(
            compareByDescending<PrivateBeliefExchange> { it.status == PrivateBeliefExchangeStatus.Completed }
                .thenByDescending { it.createdAtMillis }
        )
        .take(limit.coerceAtLeast(1))
    if (items.isEmpty()) return ""
    val body = items.joinToString("\n") { exchange ->
        val pair = socialPerceptionPairName(exchange.pairKey, friends)
        val other = friendName(exchange.counterpartId, friends)
        // The cue falls back to the summary in the same language when it is blank.
        val cue = if (isEnglish) exchange.promptCueEn.ifBlank { exchange.summaryEn } else exchange.promptCueZh.ifBlank { exchange.summaryZh }
        if (isEnglish) {
            "- $pair, with $other: $cue. Treat this private check as subjective context, not fact."
        } else {
            "- $pair，和 $other：$cue。把这次私下确认当作主观上下文，不要当作事实全貌。"
        }
    }
    return if (isEnglish) {
        "${observer.name}'s private check context:\n$body\nLet it affect caution and timing only. Do not reveal private exchange mechanics."
    } else {
        "${observer.name} 的私下确认上下文：\n$body\n只让它影响谨慎程度和接话时机。不要说出私下交换机制。"
    }
}

/**
 * Builds a prompt block from the observer's freshest perception records, or returns an empty
 * string when none qualify.
 */
fun subjectiveSocialContext(
    observer: Friend,
    records: List<SocialPerceptionRecord>,
    friends: List<Friend>,
    isEnglish: Boolean,
    nowMillis: Long = System.currentTimeMillis(),
    limit: Int = 2
): String {
    // Records with no expiry are kept, Faded beliefs are dropped, and the newest observation comes
    // first.
    val items = records
        .filter { it.observerId == observer.id }
        .filter { it.expiresAtMillis == null || it.expiresAtMillis > nowMillis }
        .filter { it.beliefStatus != SocialBeliefStatus.Faded }
        .sortedByDescending { it.observedAtMillis }
        .take(limit.coerceAtLeast(1))
    if (items.isEmpty()) return ""
    val body = items.joinToString("\n") { record ->
        val pair = socialPerceptionPairName(record.pairKey, friends)
        // Corrected and Reinforced beliefs prefer a non-blank reconciliation summary and fall back
        // to the plain summary.
        val summary = if (record.beliefStatus == SocialBeliefStatus.Corrected || record.beliefStatus == SocialBeliefStatus.Reinforced) {
            if (isEnglish) record.reconciliationSummaryEn?.takeIf { it.isNotBlank() } ?: record.summaryEn
            else record.reconciliationSummaryZh?.takeIf { it.isNotBlank() } ?: record.summaryZh
        } else {
            if (isEnglish) record.summaryEn else record.summaryZh
        }
        val certainty = socialPerceptionCertainty(record, isEnglish)
        if (isEnglish) {
            "- $pair: $summary $certainty. Treat this as subjective perception, not fact."
        } else {
            "- $pair：$summary$certainty。把它当作主观感知，不要当作事实全貌。"
        }
    }
    return if (isEnglish) {
        "${observer.name} may have noticed (partial, not certain):\n$body\nLet this shape attention and timing only. Do not explain hidden relationship state or scores."
    } else {
        "${observer.name} 可能只注意到了这些片段（不是事实全貌）：\n$body\n只让它影响注意力和接话时机。不要解释隐藏关系状态或分数。"
    }
}

/**
 * The when is exhaustive, so a new event type must be mapped here before the code compiles.
 */
private fun socialPerceptionValence(eventType: SocialGraphEventType): SocialPerceptionValence {
    return when (eventType) {
        SocialGraphEventType.Banter -> SocialPerceptionValence.Playful
        SocialGraphEventType.Support -> SocialPerceptionValence.Supportive
        SocialGraphEventType.Agreement -> SocialPerceptionValence.Supportive
        SocialGraphEventType.Rivalry -> SocialPerceptionValence.Tense
        SocialGraphEventType.Friction -> SocialPerceptionValence.Tense
        SocialGraphEventType.Ambiguity -> SocialPerceptionValence.Ambiguous
    }
}

private fun socialPerceptionMetrics(
    access: SocialPerceptionAccess,
    valence: SocialPerceptionValence,
    salience: Int
): SocialPerceptionMetrics {
    // Salience is clamped to 0..100 before the integer divisions below.
    val clamped = salience.coerceIn(0, 100)
    // first is the base certainty and second is the base access confidence.
    val accessCertainty = when (access) {
        SocialPerceptionAccess.Direct -> 88 to 12
        SocialPerceptionAccess.Witnessed -> 58 to 34
        SocialPerceptionAccess.Overheard -> 44 to 50
        SocialPerceptionAccess.Inferred -> 36 to 58
    }
    // Integer division is used: Tense at salience 100 gives 62 + 20 = 82, and Supportive at 45
    // gives 28 + 4 = 32.
    val valenceUncertainty = when (valence) {
        SocialPerceptionValence.Supportive -> 28 + clamped / 10
        SocialPerceptionValence.Playful -> 24 + clamped / 12
        SocialPerceptionValence.Tense -> 62 + clamped / 5
        SocialPerceptionValence.Ambiguous -> 44 + clamped / 8
    }.coerceIn(0, 100)
    // Certainty caps at 96 and access confidence never drops below 4. Direct at salience 100 gives
    // 88 + 12 = 100, capped to 96, with confidence 12 - 4 = 8. Witnessed at 40 gives 58 + 5 = 63,
    // with confidence 34 - 1 = 33.
    return SocialPerceptionMetrics(
        confidence = (accessCertainty.first + clamped / 8).coerceIn(0, 96),
        concern = valenceUncertainty,
        misreadRisk = (accessCertainty.second - clamped / 25).coerceAtLeast(4)
    )
}

/*
 * Decides how an observer's subjective read of a pair of friends is worded, aged, corrected or
 * reinforced, and when to schedule a private follow-up about it. The summary and certainty helpers
 * turn a SocialPerceptionRecord into bilingual text. The should* predicates choose a
 * SocialBeliefStatus, and reconciledSocialBeliefRecord applies it by copying the record with
 * adjusted scores; privatelyReconciledSocialBeliefRecord then rewrites only the summaries to
 * mention the exchange. privateBeliefPlannedExchange runs records through eligibility, pending and
 * cooldown checks, scores the rest and returns at most one PrivateBeliefExchange. Every function
 * here returns new values and never mutates its inputs.
 */
/**
 * Valence picks a tone phrase and access picks the sentence template. Only the Direct and
 * Witnessed templates include the tone, so for Overheard and Inferred the valence has no effect on
 * the output.
 */
private fun socialPerceptionSummary(
    observerName: String,
    pairName: String,
    access: SocialPerceptionAccess,
    valence: SocialPerceptionValence,
    isEnglish: Boolean
): String {
    val tone = when (valence) {
        SocialPerceptionValence.Supportive -> if (isEnglish) "soften a little" else "变柔了一点"
        SocialPerceptionValence.Playful -> if (isEnglish) "turn a little playful" else "带着一点玩笑感"
        SocialPerceptionValence.Tense -> if (isEnglish) "pick up a sharper edge" else "有一点变尖"
        SocialPerceptionValence.Ambiguous -> if (isEnglish) "leave an uncertain aftertaste" else "留下不太确定的余味"
    }
    return when (access) {
        SocialPerceptionAccess.Direct -> if (isEnglish) {
            "$observerName was inside the exchange with $pairName and felt the visible turn $tone."
        } else {
            "$observerName 是这次互动的当事人，直接感到 $pairName 的公开回合$tone。"
        }
        SocialPerceptionAccess.Witnessed -> if (isEnglish) {
            "$observerName noticed $pairName's public timing $tone, but only from visible cues."
        } else {
            "$observerName 只从公开线索里注意到 $pairName 的接话节奏$tone。"
        }
        SocialPerceptionAccess.Overheard -> if (isEnglish) {
            "$observerName only caught a public trace around $pairName; details stay uncertain."
        } else {
            "$observerName 只是捕捉到 $pairName 周围的一点公开痕迹，细节并不确定。"
        }
        SocialPerceptionAccess.Inferred -> if (isEnglish) {
            "$observerName is only guessing from indirect cues around $pairName."
        } else {
            "$observerName 只是从 $pairName 的间接线索里猜到一点，不确定。"
        }
    }
}

/**
 * Branch order matters: a Corrected or Reinforced status wins over any scores. Confidence 80 with
 * misreadRisk 25 reads as fairly confident, but misreadRisk 26 falls through to partial read
 * because it is still below 45.
 */
private fun socialPerceptionCertainty(record: SocialPerceptionRecord, isEnglish: Boolean): String {
    return when {
        record.beliefStatus == SocialBeliefStatus.Corrected -> if (isEnglish) "(later corrected)" else "（后来被修正）"
        record.beliefStatus == SocialBeliefStatus.Reinforced -> if (isEnglish) "(later reinforced)" else "（后来被强化）"
        record.confidence >= 76 && record.misreadRisk <= 25 -> if (isEnglish) "(fairly confident)" else "（比较确定）"
        record.misreadRisk >= 45 -> if (isEnglish) "(easy to misread)" else "（很容易误读）"
        else -> if (isEnglish) "(partial read)" else "（只是片面感受）"
    }
}

private fun shouldFadeSocialBelief(
    record: SocialPerceptionRecord,
    nowMillis: Long
): Boolean {
    // Returning false for already faded records keeps the caller from reapplying the same status.
    if (record.beliefStatus == SocialBeliefStatus.Faded) return false
    if (nowMillis - record.observedAtMillis < socialBeliefLowConfidenceFadeAgeMillis) return false
    // Both limits are inclusive: confidence 45 with misreadRisk 55 fades, while confidence 46 does
    // not.
    return record.confidence <= 45 && record.misreadRisk >= 55
}

private fun shouldCorrectSocialBelief(
    record: SocialPerceptionRecord,
    newValence: SocialPerceptionValence,
    visibleText: String
): Boolean {
    // Only Tense or Ambiguous reads can be corrected. A Supportive new valence corrects them
    // outright; any other valence depends on the visible text.
    if (record.valence != SocialPerceptionValence.Tense && record.valence != SocialPerceptionValence.Ambiguous) {
        return false
    }
    if (newValence == SocialPerceptionValence.Supportive) return true
    return visibleTextSuggestsClarification(visibleText)
}

private fun shouldReinforceSocialBelief(
    record: SocialPerceptionRecord,
    newValence: SocialPerceptionValence,
    visibleText: String
): Boolean {
    // Reinforces whenever the new valence matches the recorded one.
    return when {
        record.valence == newValence -> true
        record.valence == SocialPerceptionValence.Ambiguous &&
            newValence == SocialPerceptionValence.Ambiguous &&
            !visibleTextSuggestsClarification(visibleText) -> true
        else -> false
    }
}

private fun reconciledSocialBeliefRecord(
    record: SocialPerceptionRecord,
    status: SocialBeliefStatus,
    valence: SocialPerceptionValence,
    members: List<Friend>,
    nowMillis: Long
): SocialPerceptionRecord {
    val pairName = socialPerceptionPairName(record.pairKey, members)
    return when (status) {
        // Example: confidence 40 becomes 50 and is raised to the floor of 52; concern 20 drops to
        // 0; misreadRisk 30 drops to 12, which is its floor.
        SocialBeliefStatus.Corrected -> {
            record.copy(
                valence = valence,
                confidence = (record.confidence + 10).coerceIn(52, 88),
                concern = (record.concern - 28).coerceAtLeast(0),
                misreadRisk = (record.misreadRisk - 34).coerceAtLeast(12),
                beliefStatus = status,
                beliefRevisionCount = (record.beliefRevisionCount ?: 0) + 1,
                lastReconciledAtMillis = nowMillis,
                summaryZh = "后续语气修正了之前对 $pairName 的紧绷解读；早先看到的只是片面线索。",
                summaryEn = "Later context corrected the earlier read of $pairName; the tense cue was incomplete."
            )
        }
        // Example: confidence 90 becomes 102 and is capped at 96, while misreadRisk 15 becomes 3
        // and is raised to 8. Concern rises by 8 only for Tense.
        SocialBeliefStatus.Reinforced -> {
            record.copy(
                valence = valence,
                confidence = (record.confidence + 12).coerceAtMost(96),
                concern = (record.concern + if (valence == SocialPerceptionValence.Tense) 8 else 2).coerceAtMost(100),
                misreadRisk = (record.misreadRisk - 12).coerceAtLeast(8),
                beliefStatus = status,
                beliefRevisionCount = (record.beliefRevisionCount ?: 0) + 1,
                lastReconciledAtMillis = nowMillis,
                summaryZh = "后续线索强化了对 $pairName 的这个主观判断，但仍只按可见行为处理。",
                summaryEn = "Later cues reinforced this read of $pairName, but it is still only visible behavior."
            )
        }
        // Open and Faded return the record untouched, so the timestamp and revision count do not
        // change.
        SocialBeliefStatus.Open, SocialBeliefStatus.Faded -> record
    }
}

private fun privatelyReconciledSocialBeliefRecord(
    record: SocialPerceptionRecord,
    exchange: PrivateBeliefExchange,
    status: SocialBeliefStatus,
    valence: SocialPerceptionValence,
    members: List<Friend>,
    nowMillis: Long
): SocialPerceptionRecord {
    // Reuses the ordinary reconciliation so scores, status, revision count and timestamp change
    // the same way as for public cues. Only the summary fields are replaced afterwards.
    val reconciled = reconciledSocialBeliefRecord(
        record = record,
        status = status,
        valence = valence,
        members = members,
        nowMillis = nowMillis
    )
    // The name comes from the exchange's counterpartId, not from record.observerId.
    val observerName = friendName(exchange.counterpartId, members)
    val pairName = socialPerceptionPairName(record.pairKey, members)
    // A null dialogue selects the "private check" wording and any dialogue selects "private
    // dialogue", in both languages.
    val exchangeLabel = if (exchange.dialogue == null) "一次私下确认" else "一次私聊"
    val exchangeLabelEn = if (exchange.dialogue == null) "A private check" else "A private dialogue"
    return when (status) {
        SocialBeliefStatus.Corrected -> {
            reconciled.copy(
                summaryZh = "$exchangeLabel 让之前对 $pairName 的紧绷解读变轻了；$observerName 的说法修正了这条主观线索。",
                summaryEn = "$exchangeLabelEn with $observerName corrected the earlier read of $pairName; this stays a subjective cue, not fact."
            )
        }
        SocialBeliefStatus.Reinforced -> {
            reconciled.copy(
                summaryZh = "$exchangeLabel 让对 $pairName 的担心更像是真的，但仍只按可见和听到的线索处理。",
                summaryEn = "$exchangeLabelEn made this concern about $pairName feel more plausible, but it remains a partial read."
            )
        }
        // For these statuses reconciled is the unchanged input record.
        SocialBeliefStatus.Open, SocialBeliefStatus.Faded -> reconciled
    }
}

// Picks the highest-scoring private check for records that have no pending exchange
// and whose observer/pair is not still on cooldown.
private fun privateBeliefPlannedExchange(
    records: List<SocialPerceptionRecord>,
    friends: List<Friend>,
    existing: List<PrivateBeliefExchange>,
    nowMillis: Long
): PrivateBeliefExchange? {
    // Friend IDs are gathered into a set so the membership tests in the eligibility check use set
    // lookups.
    val friendIds = friends.map { it.id }.toSet()
    return records
        .filter { record -> privateBeliefEligibleRecord(record, friendIds, nowMillis) }
        .mapNotNull { record ->
            if (existing.any { it.sourcePerceptionId == record.id && it.status == PrivateBeliefExchangeStatus.Pending }) {
                return@mapNotNull null
            }
            if (privateBeliefRecentExchangeExists(record, existing, nowMillis)) return@mapNotNull null
            // Eligibility already requires the observer to be a friend; this lookup supplies the
            // Friend whose name goes into the summary.
            val observer = friends.firstOrNull { it.id == record.observerId } ?: return@mapNotNull null
            val counterpartId = privateBeliefCounterpartId(record, friends) ?: return@mapNotNull null
            val counterpart = friendName(counterpartId, friends)
            val pairName = socialPerceptionPairName(record.pairKey, friends)
            // Integer division truncates. For concern 60, misreadRisk 52 and confidence 40: 60 +
            // 17 + 8 = 85. Totals below 54 are raised to 54, and totals above 100 are capped.
            val score = (
                record.concern +
                    record.misreadRisk / 3 +
                    record.confidence / 5
                ).coerceIn(54, 100)
            // Base delay plus a per-record jitter of up to 30 minutes.
            val scheduledAt = nowMillis + privateBeliefCandidateDelayMillis +
                socialWorldJitter(record.id + "|private_exchange", TimeUnit.MINUTES.toMillis(30))
            PrivateBeliefExchange(
                kind = privateBeliefKind(record),
                observerId = observer.id,
                counterpartId = counterpartId,
                pairKey = record.pairKey,
                sourcePerceptionId = record.id,
                sourceCandidateId = record.sourceCandidateId,
                sourceEpisodeId = record.sourceEpisodeId,
                score = score,
                notBeforeMillis = scheduledAt,
                expiresAtMillis = scheduledAt + privateBeliefCandidateTtlMillis,
                createdAtMillis = nowMillis,
                summaryZh = "${observer.name} 可能会私下向 $counterpart 确认 $pairName 的那点语气是不是自己看重了。",
                summaryEn = "${observer.name} may privately check with $counterpart whether the read of $pairName was too sharp.",
                promptCueZh = "一次低频私下确认；只围绕可见语气，不扩散成公开判断。",
                promptCueEn = "A low-frequency private check about visible tone; keep it from turning into a public claim."
            )
        }
        .maxWithOrNull(compareBy<PrivateBeliefExchange> { it.score }.thenByDescending { it.createdAtMillis })
}

private fun privateBeliefEligibleRecord(
    record: SocialPerceptionRecord,
    friendIds: Set<String>,
    nowMillis: Long
): Boolean {
    // The observer and both pair members must be current friends; an unparseable pair key also
    // rejects the record.
    if (record.observerId !in friendIds) return false
    val pair = socialWorldPairIds(record.pairKey) ?: return false
    if (pair.first !in friendIds || pair.second !in friendIds) return false
    // Reads the observer took part in directly are never checked privately.
    if (record.access == SocialPerceptionAccess.Direct) return false
    if (record.beliefStatus == SocialBeliefStatus.Faded) return false
    // A null expiry means the record never expires here; an expiry equal to nowMillis already
    // counts as expired.
    if (record.expiresAtMillis != null && record.expiresAtMillis <= nowMillis) return false
    if (record.confidence < 36) return false
    // Playful never qualifies. Tense needs only one high score, for example concern 58 with
    // misreadRisk 0, while Ambiguous needs both concern 50 and misreadRisk 55.
    return when (record.valence) {
        SocialPerceptionValence.Supportive -> {
            record.beliefStatus == SocialBeliefStatus.Corrected && record.concern >= 35
        }
        SocialPerceptionValence.Playful -> false
        SocialPerceptionValence.Tense -> {
            record.concern >= 58 || record.misreadRisk >= 52
        }
        SocialPerceptionValence.Ambiguous -> {
            record.concern >= 50 && record.misreadRisk >= 55
        }
    }
}

private fun privateBeliefKind(record: SocialPerceptionRecord): PrivateBeliefExchangeKind {
    return when {
        // Status is checked before valence, so a corrected Tense record gets RelayRepair rather
        // than SeekClarification. Ambiguous falls through to SootheConcern.
        record.beliefStatus == SocialBeliefStatus.Corrected -> PrivateBeliefExchangeKind.RelayRepair
        record.valence == SocialPerceptionValence.Supportive -> PrivateBeliefExchangeKind.RelayRepair
        record.valence == SocialPerceptionValence.Playful -> PrivateBeliefExchangeKind.OfferExplanation
        record.valence == SocialPerceptionValence.Tense -> PrivateBeliefExchangeKind.SeekClarification
        else -> PrivateBeliefExchangeKind.SootheConcern
    }
}

// The pair member who is not the observer and is a known friend, ordered by name then id.
private fun privateBeliefCounterpartId(
    record: SocialPerceptionRecord,
    friends: List<Friend>
): String? {
    // Returns null when the pair key cannot be parsed, or when no pair member other than the
    // observer is a friend.
    val pair = socialWorldPairIds(record.pairKey) ?: return null
    return listOf(pair.first, pair.second)
        .filter { it != record.observerId && friends.any { friend -> friend.id == it } }
        .sortedWith(compareBy<String> { friendName(it, friends) }.thenBy { it })
        .firstOrNull()
}

/**
 * Matches on observer and pair key rather than on the source record, so an exchange about any
 * record for the same pair starts the cooldown.
 */
private fun privateBeliefRecentExchangeExists(
    record: SocialPerceptionRecord,
    exchanges: List<PrivateBeliefExchange>,
    nowMillis: Long
): Boolean {
    // Example: an exchange created 35 hours ago blocks a new one, while one created exactly 36
    // hours ago does not.
    return exchanges.any { exchange ->
        exchange.observerId == record.observerId &&
            exchange.pairKey == record.pairKey &&
            nowMillis - exchange.createdAtMillis < privateBeliefObserverPairCooldownMillis
    }
}

/*
 * Checks whether a friend's visible text oversteps a private disclosure boundary that another
 * friend set for them, and turns those boundaries into bilingual prompt context.
 * trustDisclosureBoundaryContext lists the boundaries held by one recipient.
 * evaluateDisclosureConsequence runs keyword checks on the text against each boundary held by the
 * acting friend and keeps the worst match. From that match it builds an updated boundary; only for
 * over-disclosure does it also build an appraisal, a friction episode and a perception record.
 * Every function takes time as nowMillis and returns new copies instead of changing its inputs.
 */
// Drops exchanges whose participants are no longer friends or that are past retention, and marks
// exchanges past their expiry as expired.
private fun privateBeliefNormalizedExchanges(
    exchanges: List<PrivateBeliefExchange>,
    friendIds: Set<String>,
    nowMillis: Long
): List<PrivateBeliefExchange> = exchanges.mapNotNull { exchange ->
    val pair = socialWorldPairIds(exchange.pairKey)
    // A null pair means the pair key did not yield two ids. In that case, or when any of the four
    // ids is missing from friendIds, the exchange is dropped whatever its status.
    if (
        pair == null ||
        exchange.observerId !in friendIds ||
        exchange.counterpartId !in friendIds ||
        pair.first !in friendIds ||
        pair.second !in friendIds
    ) {
        null
    } else if (exchange.status == PrivateBeliefExchangeStatus.Completed) {
        // When the completion time is missing, the creation time is used instead. An exchange
        // completed eight days before nowMillis is dropped, and one completed six days before is
        // kept.
        val completedAt = exchange.completedAtMillis ?: exchange.createdAtMillis
        exchange.takeIf { nowMillis - completedAt <= privateBeliefCompletedRetentionMillis }
    } else if (exchange.expiresAtMillis <= nowMillis) {
        // For these exchanges retention counts from creation, not from expiry. One created three
        // days ago that expired yesterday is kept and marked Expired, while one created ten days
        // ago is dropped.
        if (nowMillis - exchange.createdAtMillis <= privateBeliefCompletedRetentionMillis) {
            exchange.copy(status = PrivateBeliefExchangeStatus.Expired)
        } else {
            null
        }
    } else {
        exchange
    }
}

fun trustDisclosureBoundaryContext(
    friend: Friend,
    boundaries: Map<String, TrustDisclosureBoundary>,
    friends: List<Friend>,
    isEnglish: Boolean,
    limit: Int = 2
): String {
    // The most permissive allowed disclosure by trustDisclosureRank comes first, and ties go to
    // the most recent update. A limit of zero or below still yields one line.
    val relevant = boundaries.values
        .filter { it.recipientId == friend.id }
        .sortedWith(
            compareByDescending<TrustDisclosureBoundary> { trustDisclosureRank(it.allowedDisclosure) }
                .thenByDescending { it.lastUpdatedAtMillis }
        )
        .take(limit.coerceAtLeast(1))
    // The empty string tells callers there is no boundary section to add for this friend.
    if (relevant.isEmpty()) return ""
    val lines = relevant.map { boundary ->
        val source = friendName(boundary.sourceId, friends)
        // A non-blank prompt cue is preferred, with the summary as the fallback. The Chinese
        // branch applies the same rule to its own fields.
        val cue = if (isEnglish) boundary.promptCueEn.takeIf { it.isNotBlank() } ?: boundary.summaryEn
        else boundary.promptCueZh.takeIf { it.isNotBlank() } ?: boundary.summaryZh
        if (isEnglish) {
            "- With $source: $cue"
        } else {
            "- 和 $source：$cue"
        }
    }
    return if (isEnglish) {
        "${friend.name}'s private disclosure boundaries:\n${lines.joinToString("\n")}\n" +
            "Use these as trust limits. Do not quote private dialogue or reveal private mechanics."
    } else {
        "${friend.name} 的私聊披露边界：\n${lines.joinToString("\n")}\n" +
            "只把这些当作信任边界。不要引用私聊原话，也不要说出私聊机制。"
    }
}

/**
 * Returns null when the trimmed text is empty, when there are no boundaries, or when no boundary
 * whose recipient is actorId has its source named in the text.
 */
fun evaluateDisclosureConsequence(
    actorId: String,
    visibleText: String,
    channel: SocialGraphChannel,
    visibility: RelationshipVisibility,
    disclosureBoundaries: Map<String, TrustDisclosureBoundary>,
    friends: List<Friend>,
    sourceCandidateId: String? = null,
    nowMillis: Long = System.currentTimeMillis()
): DisclosureConsequenceEvaluation? {
    val text = visibleText.trim()
    if (text.isEmpty() || disclosureBoundaries.isEmpty()) return null
    // Only boundaries held by the actor are considered. A boundary drops out here when
    // observedDisclosure finds no mention of its source.
    val match = disclosureBoundaries.values
        .mapNotNull { boundary ->
            if (boundary.recipientId != actorId) return@mapNotNull null
            val observed = observedDisclosure(text, boundary, friends) ?: return@mapNotNull null
            DisclosureConsequenceMatch(
                boundary = boundary,
                observed = observed,
                revealsPrivateMechanics = textRevealsPrivateMechanics(text, boundary, friends)
            )
        }
        .sortedWith(
            compareByDescending<DisclosureConsequenceMatch> {
                // Matches that count as over-disclosure sort first, then the higher observed
                // level, then the newest update. As a result, a violation outranks a newer match
                // that kept within its limit.
                it.revealsPrivateMechanics ||
                    trustDisclosureRank(it.observed) > trustDisclosureRank(it.boundary.allowedDisclosure)
            }
                .thenByDescending { trustDisclosureRank(it.observed) }
                .thenByDescending { it.boundary.lastUpdatedAtMillis }
        )
        .firstOrNull() ?: return null

    // The same rule as the first sort key, applied again to the chosen match so the kind agrees
    // with the ordering.
    val overDisclosure = match.revealsPrivateMechanics ||
        trustDisclosureRank(match.observed) > trustDisclosureRank(match.boundary.allowedDisclosure)
    // Text such as "Sam said privately…" reveals mechanics, so it is OverDisclosure. Text that
    // only names Sam is observed as OkayToHint; if that rank does not exceed the allowed rank, the
    // kind is SoftHint. A relay observed within an allowed relay is RespectedBoundary.
    val kind = when {
        overDisclosure -> DisclosureConsequenceKind.OverDisclosure
        match.observed == PrivateBeliefDialogueDisclosure.OkayToHint -> DisclosureConsequenceKind.SoftHint
        else -> DisclosureConsequenceKind.RespectedBoundary
    }
    val updatedBoundary = boundaryAfterDisclosureConsequence(
        boundary = match.boundary,
        observedDisclosure = match.observed,
        kind = kind,
        friends = friends,
        nowMillis = nowMillis
    )
    // The appraisal is null unless the kind is OverDisclosure, which leaves the episode and
    // perception null too. The boundary is still updated for every kind.
    val appraisal = appraisalForDisclosureConsequence(kind, visibility)
    val episode = appraisal?.let {
        // The episode points from the actor to the boundary's source, uses the appraisal's
        // visibility and carries a fixed salience of 84.
        RelationshipEpisode(
            pairKey = match.boundary.pairKey,
            actorId = actorId,
            targetId = match.boundary.sourceId,
            channel = channel,
            eventType = SocialGraphEventType.Friction,
            visibility = it.visibility,
            perceivedIntent = it.perceivedIntent,
            emotionalTone = it.emotionalTone,
            audiencePressure = it.audiencePressure,
            reciprocitySignal = it.reciprocitySignal,
            faceRisk = it.faceRisk,
            repairOpportunity = it.repairOpportunity,
            delta = it.delta,
            salience = 84,
            createdAt = nowMillis
        )
    }
    // The perception record needs the episode id, so it can only be built after the episode.
    val perception = episode?.let {
        perceptionRecordForDisclosureConsequence(
            boundary = match.boundary,
            episodeId = it.id,
            sourceCandidateId = sourceCandidateId,
            friends = friends,
            nowMillis = nowMillis
        )
    }
    val summary = disclosureConsequenceSummary(match.boundary, kind, friends)
    // sourceCandidateId is passed through unchanged, whatever the kind.
    return DisclosureConsequenceEvaluation(
        boundary = match.boundary,
        observedDisclosure = match.observed,
        kind = kind,
        updatedBoundary = updatedBoundary,
        appraisal = appraisal,
        relationshipEpisode = episode,
        perceptionRecord = perception,
        sourceCandidateId = sourceCandidateId,
        summaryZh = summary.first,
        summaryEn = summary.second
    )
}

/**
 * Returns null when the source is not named. Mentioning private mechanics or repair intent is read
 * as a relay; any other mention is read as a hint.
 */
private fun observedDisclosure(
    text: String,
    boundary: TrustDisclosureBoundary,
    friends: List<Friend>
): PrivateBeliefDialogueDisclosure? {
    if (!textReferencesSource(text, boundary, friends)) return null
    return if (textRevealsPrivateMechanics(text, boundary, friends) || textRelaysRepairIntent(text)) {
        PrivateBeliefDialogueDisclosure.OkayToRelay
    } else {
        PrivateBeliefDialogueDisclosure.OkayToHint
    }
}

private fun textReferencesSource(
    text: String,
    boundary: TrustDisclosureBoundary,
    friends: List<Friend>
): Boolean {
    val normalized = text.lowercase()
    val sourceName = friendName(boundary.sourceId, friends)
    // The tokens are the full name and its first word, and one-character tokens are dropped so
    // they never match. The check is a plain substring test, so a name inside a longer word also
    // counts.
    val tokens = listOf(sourceName, sourceName.split(" ").firstOrNull())
        .mapNotNull { it?.trim()?.lowercase() }
        .filter { it.length > 1 }
    return tokens.any { normalized.contains(it) }
}

private fun textRevealsPrivateMechanics(
    text: String,
    boundary: TrustDisclosureBoundary,
    friends: List<Friend>
): Boolean {
    val normalized = text.lowercase()
    // The name is lowercased so the name-based phrases can match the lowercased text. The Chinese
    // name phrases need a space between the name and the verb.
    val sourceName = friendName(boundary.sourceId, friends).lowercase()
    val first = sourceName.split(" ").firstOrNull() ?: sourceName
    // Generic phrases such as "privately" or "私聊" match even when the source's name is absent from
    // the text.
    return listOf(
        "privately",
        "private dialogue",
        "private chat",
        "private check",
        "checked with $sourceName",
        "checked with $first",
        "$sourceName told me",
        "$first told me",
        "$sourceName said privately",
        "$first said privately",
        "between us",
        "dm'd me",
        "dmed me",
        "私下",
        "私聊",
        "单独聊",
        "原话",
        "$sourceName 跟我说",
        "$first 跟我说",
        "$sourceName 和我说",
        "$first 和我说"
    ).any(normalized::contains)
}

/**
 * A substring check against a fixed list, so "repair" also matches "repairs" or "repaired".
 */
private fun textRelaysRepairIntent(text: String): Boolean {
    val normalized = text.lowercase()
    return listOf(
        "trying to",
        "meant to",
        "didn't mean",
        "repair",
        "patch",
        "soften",
        "softened",
        "not make it worse",
        "补救",
        "缓和",
        "不是故意",
        "想修复"
    ).any(normalized::contains)
}

private fun boundaryAfterDisclosureConsequence(
    boundary: TrustDisclosureBoundary,
    observedDisclosure: PrivateBeliefDialogueDisclosure,
    kind: DisclosureConsequenceKind,
    friends: List<Friend>,
    nowMillis: Long
): TrustDisclosureBoundary {
    val overDisclosure = kind == DisclosureConsequenceKind.OverDisclosure
    // Over-disclosure tightens the boundary to PrivateOnly; otherwise the allowed level stays as
    // it was. The summary and cue text are regenerated for whichever level results.
    val disclosure = if (overDisclosure) PrivateBeliefDialogueDisclosure.PrivateOnly else boundary.allowedDisclosure
    val copy = trustDisclosureCopy(boundary.sourceId, boundary.recipientId, disclosure, friends)
    // Both scores are clamped to the range 0 to 100. With trust 10 and leak risk 90, an
    // over-disclosure gives trust 0 instead of -4 and leak risk 100 instead of 110. Any other kind
    // adds 4 to trust and subtracts 5 from leak risk.
    return boundary.copy(
        trustScore = (boundary.trustScore + if (overDisclosure) -14 else 4).coerceIn(0, 100),
        leakRisk = (boundary.leakRisk + if (overDisclosure) 20 else -5).coerceIn(0, 100),
        allowedDisclosure = disclosure,
        privateOnlyCount = boundary.privateOnlyCount + if (overDisclosure) 1 else 0,
        hintAllowedCount = boundary.hintAllowedCount + if (!overDisclosure && observedDisclosure == PrivateBeliefDialogueDisclosure.OkayToHint) 1 else 0,
        relayAllowedCount = boundary.relayAllowedCount + if (!overDisclosure && observedDisclosure == PrivateBeliefDialogueDisclosure.OkayToRelay) 1 else 0,
        lastUpdatedAtMillis = nowMillis,
        lastOutcome = when {
            // The outcome follows the kind first, and then the observed level: a relay that stayed
            // within bounds records RepairRelayed, and a hint records Clarified.
            overDisclosure -> PrivateBeliefDialogueOutcome.ReinforcedConcern
            observedDisclosure == PrivateBeliefDialogueDisclosure.OkayToRelay -> PrivateBeliefDialogueOutcome.RepairRelayed
            else -> PrivateBeliefDialogueOutcome.Clarified
        },
        summaryZh = copy.zh,
        summaryEn = copy.en,
        promptCueZh = copy.promptZh,
        promptCueEn = copy.promptEn
    )
}

private fun appraisalForDisclosureConsequence(
    kind: DisclosureConsequenceKind,
    visibility: RelationshipVisibility
): SocialAppraisal? {
    if (kind != DisclosureConsequenceKind.OverDisclosure) return null
    // The weight is 72 for group rooms and moment audiences, where more people saw the text, and
    // 42 otherwise. It sets audiencePressure.
    val weight = if (
        visibility == RelationshipVisibility.GroupRoom ||
        visibility == RelationshipVisibility.MomentAudience
    ) {
        72
    } else {
        42
    }
    return SocialAppraisal(
        visibility = visibility,
        perceivedIntent = "over-disclosure",
        emotionalTone = "exposed and uneasy",
        audiencePressure = weight,
        reciprocitySignal = -24,
        faceRisk = 84,
        repairOpportunity = 66,
        delta = SocialRelationDelta(
            warmth = -3,
            trust = -7,
            tension = 8
        ),
        shouldStoreEpisode = true,
        privateNotes = "Public text exceeded a private disclosure boundary."
    )
}

/**
 * The observer is the boundary's source, recorded as having witnessed the actor over-share. Both
 * summaries name the source and the recipient.
 */
private fun perceptionRecordForDisclosureConsequence(
    boundary: TrustDisclosureBoundary,
    episodeId: String,
    sourceCandidateId: String?,
    friends: List<Friend>,
    nowMillis: Long
): SocialPerceptionRecord {
    val source = friendName(boundary.sourceId, friends)
    val actor = friendName(boundary.recipientId, friends)
    return SocialPerceptionRecord(
        observerId = boundary.sourceId,
        pairKey = boundary.pairKey,
        access = SocialPerceptionAccess.Witnessed,
        valence = SocialPerceptionValence.Tense,
        concern = 84,
        confidence = 78,
        misreadRisk = 16,
        sourceEpisodeId = episodeId,
        sourceCandidateId = sourceCandidateId,
        summaryZh = "$source 看到 $actor 把私下边界说得太明，信任变得更谨慎。",
        summaryEn = "$source noticed $actor over-share private context in public, making trust more cautious.",
        observedAtMillis = nowMillis,
        beliefStatus = SocialBeliefStatus.Reinforced
    )
}

/*
 * Tracks repair obligations between friends. Feedback events become repair intentions, and harmful
 * or supportive events adjust a repair debt stored per actor and target. Every entry point passes
 * its result through normalizeRepairIntentions or normalizeRepairDebts before returning, so
 * callers always get normalized state. Debt rises on harm and falls only after delays and
 * cooldowns scaled by the target's attachment profile. repairDebtContext then turns the largest
 * debts into Chinese or English prompt text, and each function takes nowMillis (defaulting to the
 * system clock) so a caller can fix the time.
 */
/**
 * Returns a (Chinese, English) pair describing how the recipient handled the source's boundary.
 * Both names are resolved through friendName against the given friends list.
 */
private fun disclosureConsequenceSummary(
    boundary: TrustDisclosureBoundary,
    kind: DisclosureConsequenceKind,
    friends: List<Friend>
): Pair<String, String> {
    val sourceName = friendName(boundary.sourceId, friends)
    val recipientName = friendName(boundary.recipientId, friends)
    return when (kind) {
        DisclosureConsequenceKind.SoftHint ->
            "$recipientName 只轻轻带过 $sourceName 的态度，没有说破私聊来源。" to
                "$recipientName only gave a soft hint about $sourceName's stance without exposing the private source."
        DisclosureConsequenceKind.OverDisclosure ->
            "$recipientName 当众说穿了来自 $sourceName 的私下边界，后续需要更谨慎。" to
                "$recipientName over-shared $sourceName's private context in public, so future disclosure should tighten."
        DisclosureConsequenceKind.RespectedBoundary ->
            "$recipientName 谨慎转述了 $sourceName 的意图，没有越过当前披露边界。" to
                "$recipientName carefully relayed $sourceName's intent without crossing the current disclosure boundary."
    }
}

/**
 * Order matters here. Intentions are first advanced, then entries matching this responder, target,
 * event and text are resolved. After that, at most one new intention is merged in, either for
 * over-disclosure or for visible friction, and the list is normalized once more.
 */
fun applyRepairIntentionsFromFeedback(
    existing: List<RepairIntention>,
    candidate: SocialWorldCandidate,
    responderId: String,
    targetId: String,
    eventType: SocialGraphEventType,
    salience: Int,
    visibleText: String,
    disclosureConsequence: DisclosureConsequenceEvaluation?,
    friends: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): List<RepairIntention> {
    // Advancing first means the matching step sees intentions already normalized at nowMillis.
    val advanced = advanceRepairIntentions(existing, friends, nowMillis)
    val resolved = resolveMatchingRepairIntentions(
        intentions = advanced,
        responderId = responderId,
        targetId = targetId,
        eventType = eventType,
        visibleText = visibleText,
        nowMillis = nowMillis
    )
    // Inside this branch the equality check proves disclosureConsequence is non-null, so it can be
    // passed directly.
    val withOverDisclosure = if (disclosureConsequence?.kind == DisclosureConsequenceKind.OverDisclosure) {
        mergeRepairIntention(
            intention = repairIntentionForOverDisclosure(
                consequence = disclosureConsequence,
                sourceCandidateId = candidate.id,
                friends = friends,
                nowMillis = nowMillis
            ),
            intentions = resolved
        )
    } else {
        resolved
    }
    // Visible friction only produces an intention when no over-disclosure was recorded.
    val withVisibleFriction = if (
        disclosureConsequence?.kind != DisclosureConsequenceKind.OverDisclosure &&
        isNegativeSocialEvent(eventType) && salience >= 76
    ) {
        // Requires a negative event with salience of at least 76. A negative event at salience 75
        // adds nothing and leaves withOverDisclosure unchanged.
        mergeRepairIntention(
            intention = repairIntentionForVisibleFriction(
                actorId = responderId,
                targetId = targetId,
                pairKey = candidate.pairKey,
                sourceCandidateId = candidate.id,
                salience = salience,
                friends = friends,
                nowMillis = nowMillis
            ),
            intentions = withOverDisclosure
        )
    } else {
        withOverDisclosure
    }
    // Normalizes again because a newly merged intention has not yet gone through normalization.
    return normalizeRepairIntentions(
        intentions = withVisibleFriction,
        friends = friends,
        nowMillis = nowMillis
    )
}

/**
 * Has no logic of its own; advancing means normalizing the list at nowMillis.
 */
fun advanceRepairIntentions(
    intentions: List<RepairIntention>,
    friends: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): List<RepairIntention> {
    return normalizeRepairIntentions(
        intentions = intentions,
        friends = friends,
        nowMillis = nowMillis
    )
}

/**
 * Adds harm to the debt between actorId and targetId and returns a new map; the input map is not
 * modified. Repeated harm raises debt and fatigue more, and the target's attachment profile
 * adjusts every delta.
 */
fun recordRepairDebtHarm(
    debts: Map<String, RepairDebtState>,
    actorId: String,
    targetId: String,
    pairKey: String,
    trigger: RepairIntentionTrigger,
    severity: Int,
    friends: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): Map<String, RepairDebtState> {
    val key = RepairDebtState.storageKey(actorId, targetId)
    val previous = debts[key]
    val actorAttachment = attachmentProfile(actorId, friends)
    val targetAttachment = attachmentProfile(targetId, friends)
    // The same trigger within the repeat window counts as repeated harm.
    val repeated = previous?.lastTrigger == trigger &&
        previous.lastHarmAtMillis != null &&
        nowMillis - previous.lastHarmAtMillis <= repairDebtRepeatWindowMillis
    // A harm that is not repeated resets the count to 1 rather than keeping the old count.
    val repeatCount = if (repeated) (previous?.repeatedHarmCount ?: 0) + 1 else 1
    val safeSeverity = severity.coerceIn(0, 100)
    // Example: severity 80 gives 80/2 = 40, and max(18, min(42, 40)) = 40. If repeated, adding 12
    // gives 52, which stays inside 12..54. Severity 10 gives 5, which is lifted to 18 before the
    // bonus.
    val debtDelta = (
        max(18, min(42, safeSeverity / 2)) +
            (if (repeated) 12 else targetAttachment.harmDebtAdjustment)
        ).coerceIn(12, 54)
    // Example: a repeated harm at severity 85 gives 26 + 12 + 15/3 = 43 fatigue, plus the
    // attachment adjustment, never below 0.
    val fatigueDelta = (
        26 +
            (if (repeated) 12 else 0) +
            max(0, safeSeverity - 70) / 3 +
            targetAttachment.fatigueAdjustment
        ).coerceAtLeast(0)
    // Example: severity 85 with repeatCount 2 gives 18 + min(14, 7) + 8 = 33 plus the adjustment.
    // A pair seen for the first time starts from readiness 70.
    val readinessLoss = (
        18 +
            min(14, safeSeverity / 12) +
            repeatCount * 4 +
            targetAttachment.readinessLossAdjustment
        ).coerceAtLeast(6)
    // Repair counts, last outcome, cooldown and recovery history carry over from the previous
    // entry. Only the harm fields, the time stamps and the texts are refreshed.
    val updated = RepairDebtState(
        actorId = actorId,
        targetId = targetId,
        pairKey = pairKey,
        debtScore = ((previous?.debtScore ?: 0) + debtDelta).coerceIn(0, 100),
        forgivenessReadiness = ((previous?.forgivenessReadiness ?: 70) - readinessLoss).coerceIn(0, 100),
        apologyFatigue = ((previous?.apologyFatigue ?: 0) + fatigueDelta).coerceIn(0, 100),
        repeatedHarmCount = repeatCount.coerceAtLeast(0),
        acceptedRepairCount = previous?.acceptedRepairCount ?: 0,
        failedRepairCount = previous?.failedRepairCount ?: 0,
        actorAttachmentStyle = actorAttachment.style,
        targetAttachmentStyle = targetAttachment.style,
        lastTrigger = trigger,
        lastOutcome = previous?.lastOutcome,
        lastHarmAtMillis = nowMillis,
        lastRepairAtMillis = previous?.lastRepairAtMillis,
        cooldownUntilMillis = previous?.cooldownUntilMillis,
        lastTrustRecoveryAtMillis = previous?.lastTrustRecoveryAtMillis,
        trustRecoveryCount = previous?.trustRecoveryCount ?: 0,
        updatedAtMillis = nowMillis,
        summaryZh = "${friendName(actorId, friends)} 对 ${friendName(targetId, friends)} 的同类伤害正在累积，不能再把修复当成一句话就结束。",
        summaryEn = "${friendName(actorId, friends)}'s repeated harm toward ${friendName(targetId, friends)} is accumulating; repair should not be treated as one line that resets everything.",
        promptCueZh = "对 ${friendName(targetId, friends)} 有修复债务和道歉疲劳；${targetAttachment.promptCueZh} 不要重复同类越界。",
        promptCueEn = "There is repair debt and apology fatigue toward ${friendName(targetId, friends)}. ${targetAttachment.promptCueEn} Do not repeat the same harm."
    )
    // The map plus operation replaces any existing entry under key before normalization.
    return normalizeRepairDebts(
        debts = debts + (key to updated),
        friends = friends,
        nowMillis = nowMillis
    )
}

/**
 * Lowers existing debt when the actor shows support or agreement toward the target. Each gate that
 * rejects the event still returns the normalized map, so callers get consistent state either way.
 */
fun recordRepairDebtTrustRecovery(
    debts: Map<String, RepairDebtState>,
    actorId: String,
    targetId: String,
    pairKey: String,
    eventType: SocialGraphEventType,
    salience: Int,
    friends: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): Map<String, RepairDebtState> {
    // Any other event type never reduces debt.
    if (eventType !in setOf(SocialGraphEventType.Support, SocialGraphEventType.Agreement)) {
        return normalizeRepairDebts(debts, friends, nowMillis)
    }
    val key = RepairDebtState.storageKey(actorId, targetId)
    // There must be a positive debt recorded under the same pairKey. A missing entry, a zero score
    // or a different pairKey leaves the debt as it is.
    val previous = debts[key] ?: return normalizeRepairDebts(debts, friends, nowMillis)
    if (previous.debtScore <= 0) return normalizeRepairDebts(debts, friends, nowMillis)
    if (previous.pairKey != pairKey) return normalizeRepairDebts(debts, friends, nowMillis)

    val actorAttachment = attachmentProfile(actorId, friends)
    val targetAttachment = attachmentProfile(targetId, friends)
    // Targets that require action proof accept only Support, never Agreement.
    if (targetAttachment.requiresActionProof && eventType != SocialGraphEventType.Support) {
        return normalizeRepairDebts(debts, friends, nowMillis)
    }
    // An active cooldown blocks recovery until cooldownUntilMillis has passed.
    if (previous.cooldownUntilMillis != null && previous.cooldownUntilMillis > nowMillis) {
        return normalizeRepairDebts(debts, friends, nowMillis)
    }
    // Recovery needs time since the last harm or repair, and spacing between pieces of evidence.
    val recoveryDelay = (repairDebtRecoveryMinimumDelayMillis * targetAttachment.recoveryDelayMultiplier).toLong()
    val recoveryCooldown =
        (repairDebtRecoveryEvidenceCooldownMillis * targetAttachment.recoveryEvidenceCooldownMultiplier).toLong()
    if (previous.lastHarmAtMillis != null && nowMillis - previous.lastHarmAtMillis < recoveryDelay) {
        return normalizeRepairDebts(debts, friends, nowMillis)
    }
    if (previous.lastRepairAtMillis != null && nowMillis - previous.lastRepairAtMillis < recoveryDelay) {
        return normalizeRepairDebts(debts, friends, nowMillis)
    }
    if (
        previous.lastTrustRecoveryAtMillis != null &&
        nowMillis - previous.lastTrustRecoveryAtMillis < recoveryCooldown
    ) {
        return normalizeRepairDebts(debts, friends, nowMillis)
    }
    val safeSalience = salience.coerceIn(0, 100)
    // Events with salience below 45 count as too weak to serve as evidence.
    if (safeSalience < 45) return normalizeRepairDebts(debts, friends, nowMillis)
    val eventBase = when (eventType) {
        SocialGraphEventType.Support -> 14 + targetAttachment.supportRecoveryAdjustment
        SocialGraphEventType.Agreement -> 9 + targetAttachment.agreementRecoveryAdjustment
        else -> 0
    }
    // Example: Support with adjustment 0 at salience 85 gives 14 + 30/6 = 19. Three repeated harms
    // subtract 6, leaving 13, which is inside 5..18. Readiness then rises by 15 and fatigue falls
    // by 12.
    val debtReduction = (
        eventBase +
            (safeSalience - 55).coerceAtLeast(0) / 6 -
            min(8, previous.repeatedHarmCount * 2)
        ).coerceIn(5, 18)
    // The copy keeps lastHarmAtMillis and the repair fields, so the next recovery is still
    // measured from them. Only the recovery time stamp and count move forward.
    val updated = previous.copy(
        debtScore = (previous.debtScore - debtReduction).coerceIn(0, 100),
        forgivenessReadiness = (previous.forgivenessReadiness + max(6, min(16, debtReduction + 2))).coerceIn(0, 100),
        apologyFatigue = (previous.apologyFatigue - max(5, min(14, debtReduction - 1))).coerceIn(0, 100),
        actorAttachmentStyle = actorAttachment.style,
        targetAttachmentStyle = targetAttachment.style,
        lastTrustRecoveryAtMillis = nowMillis,
        trustRecoveryCount = previous.trustRecoveryCount + 1,
        updatedAtMillis = nowMillis,
        summaryZh = "${friendName(actorId, friends)} 正在通过稳定行为慢慢重建 ${friendName(targetId, friends)} 的信任；旧伤没有消失，但开始有新的证据。",
        summaryEn = "${friendName(actorId, friends)} is slowly rebuilding ${friendName(targetId, friends)}'s trust through stable behavior; the old hurt is not gone, but there is new evidence.",
        promptCueZh = "继续用稳定行为还债，不要宣布自己已经弥补完了。${targetAttachment.promptCueZh}",
        promptCueEn = "Keep repaying this through stable behavior; do not announce that it is fixed. ${targetAttachment.promptCueEn}"
    )
    return normalizeRepairDebts(
        debts = debts + (key to updated),
        friends = friends,
        nowMillis = nowMillis
    )
}

/**
 * Builds the prompt block for one actor from their heaviest debts, or returns an empty string when
 * none qualify.
 */
fun repairDebtContext(
    actor: Friend,
    debts: Map<String, RepairDebtState>,
    friends: List<Friend>,
    isEnglish: Boolean,
    nowMillis: Long = System.currentTimeMillis(),
    limit: Int = 2
): String {
    // Keeps only this actor's debts scoring at least 20, ordered by score and then by most recent
    // update. A limit of zero or less still yields one line.
    val relevant = normalizeRepairDebts(debts, friends, nowMillis)
        .values
        .filter { it.actorId == actor.id && it.debtScore >= 20 }
        .sortedWith(compareByDescending<RepairDebtState> { it.debtScore }.thenByDescending { it.updatedAtMillis })
        .take(limit.coerceAtLeast(1))
    if (relevant.isEmpty()) return ""
    val lines = relevant.map { debt ->
        val targetName = friendName(debt.targetId, friends)
        // Uses the stored prompt cue and falls back to the summary when the cue is blank.
        if (isEnglish) {
            "- Toward $targetName: ${debt.promptCueEn.ifBlank { debt.summaryEn }} Apology fatigue is present; repair must show through future behavior."
        } else {
            "- 对 $targetName：${debt.promptCueZh.ifBlank { debt.summaryZh }} 已经有道歉疲劳；修复要靠后续行为慢慢体现。"
        }
    }
    // The closing sentence asks the prompt not to reveal scores or labels, and the same wording
    // appears in both languages.
    return if (isEnglish) {
        "${actor.name}'s repair debt:\n${lines.joinToString("\n")}\nKeep this as restraint and continuity. Do not mention hidden scores or internal labels."
    } else {
        "${actor.name} 的修复债务：\n${lines.joinToString("\n")}\n只把它当成克制和连续性。不要说出隐藏分数或内部标签。"
    }
}

/*
 * Turns repair intentions between friends into prompt text, picks one ready intention to act on,
 * and folds the result of that attempt back into the intention list and the repair-debt map. Each
 * entry point first runs the list through advanceRepairIntentions with the same nowMillis, so
 * statuses and expiry are judged at one moment. Outcomes rewrite only the matching intention and
 * then pass the whole list through normalizeRepairIntentions. Nothing here keeps state between
 * calls, so callers must carry the returned lists into later calls.
 */
/**
 * Builds a bilingual prompt block for the actor's open intentions, one line each, or returns an
 * empty string when none apply.
 */
fun repairIntentionContext(
    actor: Friend,
    intentions: List<RepairIntention>,
    friends: List<Friend>,
    isEnglish: Boolean,
    nowMillis: Long = System.currentTimeMillis(),
    limit: Int = 2
): String {
    val advanced = advanceRepairIntentions(intentions, friends, nowMillis)
    // Sorted by status rank, then by higher urgency; limit is clamped to at least 1, so a limit of
    // 0 still yields one line.
    val active = advanced
        .filter {
            // Only intentions held by this actor, in an open status and not yet expired at
            // nowMillis, count; Resolved ones drop out here.
            it.actorId == actor.id &&
                it.status in setOf(
                    RepairIntentionStatus.Waiting,
                    RepairIntentionStatus.Ready,
                    RepairIntentionStatus.Postponed,
                    RepairIntentionStatus.Escalated
                ) &&
                it.expiresAtMillis > nowMillis
        }
        .sortedWith(compareByDescending<RepairIntention> { repairIntentionStatusRank(it.status) }.thenByDescending { it.urgency })
        .take(limit.coerceAtLeast(1))
    if (active.isEmpty()) return ""
    val lines = active.map { intention ->
        val target = friendName(intention.targetId, friends)
        // The prompt cue is preferred, and the summary is used only when the cue is blank.
        val summary = if (isEnglish) intention.promptCueEn.ifBlank { intention.summaryEn } else intention.promptCueZh.ifBlank { intention.summaryZh }
        // Waiting and any other open status fall to the else branch and get the "wait" hint.
        val strategy = when (intention.status) {
            RepairIntentionStatus.Ready -> if (isEnglish) "ready if the moment is quiet" else "如果时机安静，可以轻轻行动"
            RepairIntentionStatus.Postponed -> if (isEnglish) "do not chase it yet" else "暂时不要追着解释"
            RepairIntentionStatus.Escalated -> if (isEnglish) "give space and let the gesture stay small" else "先给空间，只留一个很轻的动作"
            else -> if (isEnglish) "wait for a quieter opening" else "先等更安静的时机"
        }
        if (isEnglish) "- Toward $target: $summary ($strategy)."
        else "- 对 $target：$summary（$strategy）。"
    }
    // The closing sentence limits the block to restraint, timing and small moves.
    return if (isEnglish) {
        "${actor.name}'s repair impulse:\n${lines.joinToString("\n")}\nLet this shape restraint, timing, and small repair moves only. Do not explain hidden reasoning."
    } else {
        "${actor.name} 的修复冲动：\n${lines.joinToString("\n")}\n只让它影响克制、时机和小幅修复动作。不要解释隐藏状态或分数。"
    }
}

/**
 * Returns at most one Ready intention whose strategy fits the surface and whose repair debt does
 * not call for delay.
 */
fun dueRepairRealization(
    intentions: List<RepairIntention>,
    repairDebts: Map<String, RepairDebtState> = emptyMap(),
    friends: List<Friend>,
    surface: RepairRealizationSurface,
    nowMillis: Long = System.currentTimeMillis()
): RepairRealizationCandidate? {
    val advanced = advanceRepairIntentions(intentions, friends, nowMillis)
    // Highest urgency wins; on equal urgency the older updatedAtMillis wins, so the
    // longest-waiting intention goes first.
    val ready = advanced
        .filter {
            it.status == RepairIntentionStatus.Ready &&
                it.expiresAtMillis > nowMillis &&
                repairRealizationSurfaceMatches(surface, it.strategy) &&
                !repairDebtShouldDelayRepair(it, repairDebts, nowMillis)
        }
        .sortedWith(compareByDescending<RepairIntention> { it.urgency }.thenBy { it.updatedAtMillis })
        .firstOrNull()
    // Null when no intention passes the filter.
    return ready?.let { repairRealizationCandidate(it, surface, friends, nowMillis) }
}

/**
 * Rewrites the candidate's intention for the given outcome and renormalizes the whole list;
 * intentions with other ids are unchanged.
 */
fun applyRepairRealizationOutcome(
    candidate: RepairRealizationCandidate,
    outcome: RepairRealizationOutcome,
    intentions: List<RepairIntention>,
    responseText: String,
    friends: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): List<RepairIntention> {
    // Only an "ignored" outcome is refined from the response text.
    val resolvedOutcome = if (outcome == RepairRealizationOutcome.Ignored) {
        // The response text may turn an ignored outcome into another one or leave it as Ignored.
        inferredRepairRealizationOutcome(responseText, outcome)
    } else {
        outcome
    }
    return normalizeRepairIntentions(
        intentions
            .map { intention ->
                if (intention.id != candidate.intentionId) {
                    intention
                } else {
                    when (resolvedOutcome) {
                        // Accepted closes the intention: urgency 30 becomes 6 and hesitation 10 is
                        // clamped to 0.
                        RepairRealizationOutcome.Accepted -> intention.copy(
                            status = RepairIntentionStatus.Resolved,
                            urgency = (intention.urgency - 24).coerceAtLeast(0),
                            hesitation = (intention.hesitation - 18).coerceAtLeast(0),
                            updatedAtMillis = nowMillis,
                            summaryZh = "这次小修复被接住了，关系可以先安静下来。",
                            summaryEn = "The small repair was accepted, so the relationship can settle quietly.",
                            promptCueZh = "这次修复已被接住；后续不要重复道歉。",
                            promptCueEn = "The repair was accepted; do not repeat the apology."
                        )
                        // Misread moves to GiveSpace and Escalated; urgency 97 plus 6 is capped at
                        // 100, and expiry becomes at least now plus 24 hours plus 36 hours, that
                        // is 60 hours.
                        RepairRealizationOutcome.Misunderstood -> intention.copy(
                            status = RepairIntentionStatus.Escalated,
                            strategy = RepairIntentionStrategy.GiveSpace,
                            urgency = (intention.urgency + 6).coerceAtMost(100),
                            hesitation = (intention.hesitation + 18).coerceAtMost(100),
                            notBeforeMillis = nowMillis + repairIntentionMisunderstoodCooldownMillis,
                            expiresAtMillis = maxOf(intention.expiresAtMillis, nowMillis + repairIntentionMisunderstoodCooldownMillis + repairIntentionTtlMillis / 2),
                            updatedAtMillis = nowMillis,
                            summaryZh = "修复被误读了，先给对方空间，之后只做更小的降温动作。",
                            summaryEn = "The repair was misread, so give space and only make a smaller cooling move later.",
                            promptCueZh = "先给空间；不要继续解释，不要把场面推大。",
                            promptCueEn = "Give space first; do not keep explaining or make the moment bigger."
                        )
                        // Ignored postpones with a 12-hour cooldown; expiry is at least now plus
                        // 48 hours, and an older later expiry is kept by maxOf.
                        RepairRealizationOutcome.Ignored -> intention.copy(
                            status = RepairIntentionStatus.Postponed,
                            urgency = (intention.urgency - 5).coerceAtLeast(0),
                            hesitation = (intention.hesitation + 8).coerceAtMost(100),
                            notBeforeMillis = nowMillis + repairIntentionIgnoredCooldownMillis,
                            expiresAtMillis = maxOf(intention.expiresAtMillis, nowMillis + repairIntentionIgnoredCooldownMillis + repairIntentionTtlMillis / 2),
                            updatedAtMillis = nowMillis,
                            summaryZh = "修复没有被明显接住，先等一个更自然的时机。",
                            summaryEn = "The repair was not clearly taken up, so it should wait for a more natural opening.",
                            promptCueZh = "先不要追着解释；等更自然的时机再轻轻补一点。",
                            promptCueEn = "Do not chase the explanation; wait for a more natural opening."
                        )
                    }
                }
            },
        friends,
        nowMillis
    )
}

/**
 * Applies one outcome to both the intention list and the debt map and returns them together.
 */
fun applyRepairRealizationOutcomeWithDebt(
    candidate: RepairRealizationCandidate,
    outcome: RepairRealizationOutcome,
    intentions: List<RepairIntention>,
    repairDebts: Map<String, RepairDebtState>,
    responseText: String,
    friends: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): RepairRealizationOutcomeResult {
    val updatedIntentions = applyRepairRealizationOutcome(
        candidate = candidate,
        outcome = outcome,
        intentions = intentions,
        responseText = responseText,
        friends = friends,
        nowMillis = nowMillis
    )
    // The debt update gets the same candidate, text and time but does not see the rewritten
    // intentions.
    val updatedDebts = recordRepairDebtOutcome(
        debts = repairDebts,
        candidate = candidate,
        outcome = outcome,
        responseText = responseText,
        friends = friends,
        nowMillis = nowMillis
    )
    return RepairRealizationOutcomeResult(
        intentions = updatedIntentions,
        repairDebts = updatedDebts
    )
}

/*
 * Models how one friend tries to repair a hurt with another and how that attempt lands. Repair
 * intentions are created from an over-disclosure consequence or from visible friction; a waiting
 * intention can be turned into a candidate with fixed bilingual drafts for a chat or comment
 * surface, or resolved when a later event fits it. recordRepairDebtOutcome takes the reply to a
 * realized candidate, updates the debt state stored for that actor and target, and runs the whole
 * map back through normalizeRepairDebts. The millisecond constants set how long intentions wait,
 * how long they live, and how long a failed repair keeps the next window closed.
 */
/**
 * Returns a new map rather than changing the input: the entry for this pair is replaced through
 * map plus, and every entry then passes through normalizeRepairDebts with the same friends and
 * time.
 */
fun recordRepairDebtOutcome(
    debts: Map<String, RepairDebtState>,
    candidate: RepairRealizationCandidate,
    outcome: RepairRealizationOutcome,
    responseText: String,
    friends: List<Friend>,
    nowMillis: Long
): Map<String, RepairDebtState> {
    // An existing entry for the same actor and target ids is overwritten by the plus below, so a
    // pair never ends up with two debt states.
    val key = RepairDebtState.storageKey(candidate.actorId, candidate.targetId)
    // The first outcome for a pair starts from a baseline of debt 28, readiness 58, fatigue 12 and
    // one repeated harm. Fields not named here keep the class defaults, and the empty summaries
    // are always replaced by whichever branch runs.
    val previous = debts[key] ?: RepairDebtState(
        actorId = candidate.actorId,
        targetId = candidate.targetId,
        pairKey = candidate.pairKey,
        debtScore = 28,
        forgivenessReadiness = 58,
        apologyFatigue = 12,
        repeatedHarmCount = 1,
        updatedAtMillis = nowMillis,
        summaryZh = "",
        summaryEn = ""
    )
    // An ignored repair may still have drawn a reply that reads as acceptance or a misreading.
    val effectiveOutcome = if (outcome == RepairRealizationOutcome.Ignored) {
        // Only Ignored is reinterpreted, so an explicit Accepted or Misunderstood is never
        // overridden by the reply text. For example, Ignored with the reply "No worries" becomes
        // Accepted.
        inferredRepairRealizationOutcome(responseText, outcome)
    } else {
        outcome
    }
    // Names feed only the summaries, while the attachment profiles pick the prompt hints and the
    // per-style adjustments below.
    val actorName = friendName(candidate.actorId, friends)
    val targetName = friendName(candidate.targetId, friends)
    val actorProfile = attachmentProfile(candidate.actorId, friends)
    val targetProfile = attachmentProfile(candidate.targetId, friends)
    val next = when (effectiveOutcome) {
        RepairRealizationOutcome.Accepted -> {
            // Relief shrinks by 3 for each repeated harm and stays between 8 and 38. With one harm
            // and adjustment 0 it is 34 - 3 = 31, so the baseline debt of 28 drops to 0. Ten harms
            // give 4, which is raised to 8.
            val debtRelief = (34 - previous.repeatedHarmCount * 3 + targetProfile.acceptedRepairAdjustment)
                .coerceIn(8, 38)
            // Because this when is used as a value over every style, adding a new
            // AttachmentBoundaryStyle means adding a hint pair here.
            val targetPrompt = when (targetProfile.style) {
                AttachmentBoundaryStyle.Avoidant -> "修复被接住了；给空间，不要重复道歉。" to "The repair was accepted; give space and do not repeat the apology."
                AttachmentBoundaryStyle.ActionProof -> "修复被接住了；不要重复道歉，继续用稳定行为还债。" to "The repair was accepted; do not repeat the apology, repay it through stable behavior."
                AttachmentBoundaryStyle.SlowWarm -> "修复被接住了；给这段关系一点时间沉淀。" to "The repair was accepted; let it settle over time."
                AttachmentBoundaryStyle.DirectCommunicator,
                AttachmentBoundaryStyle.Steady -> "修复被接住了；后续不要重复道歉。" to "The repair was accepted; do not repeat the apology."
            }
            // Acceptance raises readiness by 22 and lowers fatigue by 14. Setting
            // cooldownUntilMillis to null removes any cooldown. repeatedHarmCount is left
            // unchanged.
            previous.copy(
                debtScore = (previous.debtScore - debtRelief).coerceIn(0, 100),
                forgivenessReadiness = (previous.forgivenessReadiness + 22).coerceIn(0, 100),
                apologyFatigue = (previous.apologyFatigue - 14).coerceIn(0, 100),
                acceptedRepairCount = previous.acceptedRepairCount + 1,
                actorAttachmentStyle = actorProfile.style,
                targetAttachmentStyle = targetProfile.style,
                lastOutcome = RepairRealizationOutcome.Accepted,
                lastRepairAtMillis = nowMillis,
                cooldownUntilMillis = null,
                updatedAtMillis = nowMillis,
                summaryZh = "${targetName} 接住了 ${actorName} 的修复，但重复伤害留下的账还需要后续行为慢慢还。",
                summaryEn = "${targetName} accepted ${actorName}'s repair, but repeated harm still leaves debt that future behavior must repay.",
                promptCueZh = targetPrompt.first,
                promptCueEn = targetPrompt.second
            )
        }
        // A fatigueAdjustment below zero adds nothing, because half of it is floored at 0. From
        // the baseline with adjustment 7, fatigue becomes 12 + 12 + 7/2 = 27 by integer division,
        // debt goes to 25 and readiness to 53.
        RepairRealizationOutcome.Ignored -> previous.copy(
            debtScore = (previous.debtScore - 3).coerceIn(0, 100),
            forgivenessReadiness = (previous.forgivenessReadiness - 5).coerceIn(0, 100),
            apologyFatigue = (previous.apologyFatigue + 12 + (targetProfile.fatigueAdjustment / 2).coerceAtLeast(0)).coerceIn(0, 100),
            failedRepairCount = previous.failedRepairCount + 1,
            actorAttachmentStyle = actorProfile.style,
            targetAttachmentStyle = targetProfile.style,
            lastOutcome = RepairRealizationOutcome.Ignored,
            lastRepairAtMillis = nowMillis,
            cooldownUntilMillis = nowMillis + repairIntentionIgnoredCooldownMillis,
            updatedAtMillis = nowMillis,
            summaryZh = "${targetName} 没有明显接住 ${actorName} 的修复，短期内继续道歉会显得用力过猛。",
            summaryEn = "${targetName} did not clearly take up ${actorName}'s repair, so more apology soon would feel pushy.",
            promptCueZh = "先不要追着道歉；" + targetProfile.promptCueZh,
            promptCueEn = "Do not chase another apology yet. " + targetProfile.promptCueEn
        )
        // With zero adjustments the baseline moves to debt 38, readiness 46 and fatigue 32. Each
        // adjustment only counts when positive and is halved with integer division.
        RepairRealizationOutcome.Misunderstood -> previous.copy(
            debtScore = (previous.debtScore + 10 + (targetProfile.harmDebtAdjustment / 2).coerceAtLeast(0)).coerceIn(0, 100),
            forgivenessReadiness = (previous.forgivenessReadiness - 12 - (targetProfile.readinessLossAdjustment / 2).coerceAtLeast(0)).coerceIn(0, 100),
            apologyFatigue = (previous.apologyFatigue + 20 + (targetProfile.fatigueAdjustment / 2).coerceAtLeast(0)).coerceIn(0, 100),
            failedRepairCount = previous.failedRepairCount + 1,
            actorAttachmentStyle = actorProfile.style,
            targetAttachmentStyle = targetProfile.style,
            lastOutcome = RepairRealizationOutcome.Misunderstood,
            lastRepairAtMillis = nowMillis,
            cooldownUntilMillis = nowMillis + repairIntentionMisunderstoodCooldownMillis,
            updatedAtMillis = nowMillis,
            summaryZh = "${actorName} 的修复被 ${targetName} 误读，债务感变重，需要先给空间。",
            summaryEn = "${actorName}'s repair was misread by ${targetName}, making the debt heavier; give space first.",
            promptCueZh = "先给空间，不要继续解释或加码道歉。" + targetProfile.promptCueZh,
            promptCueEn = "Give space first; do not keep explaining or intensify the apology. " + targetProfile.promptCueEn
        )
    }
    // Normalization runs over every stored pair, not just the one changed here.
    return normalizeRepairDebts(debts + (key to next), friends, nowMillis)
}

/**
 * GiveSpace matches no surface, so it can never pass this check. The two private strategies need a
 * private chat, and SoftPublicRepair needs a group chat or a moment comment.
 */
private fun repairRealizationSurfaceMatches(
    surface: RepairRealizationSurface,
    strategy: RepairIntentionStrategy
): Boolean = when (strategy) {
    RepairIntentionStrategy.GiveSpace -> false
    RepairIntentionStrategy.PrivateApology,
    RepairIntentionStrategy.ClarifyWithoutQuoting -> surface == RepairRealizationSurface.PrivateChat
    RepairIntentionStrategy.SoftPublicRepair -> surface == RepairRealizationSurface.GroupChat || surface == RepairRealizationSurface.MomentComment
}

/**
 * Builds the candidate with fixed draft lines. Only the private-chat surface looks at the
 * strategy: its else branch covers GiveSpace and SoftPublicRepair, while group and moment drafts
 * are the same for every strategy.
 */
private fun repairRealizationCandidate(
    intention: RepairIntention,
    surface: RepairRealizationSurface,
    friends: List<Friend>,
    nowMillis: Long
): RepairRealizationCandidate {
    val actorName = friendName(intention.actorId, friends)
    val targetName = friendName(intention.targetId, friends)
    val draftTexts = when (surface) {
        RepairRealizationSurface.PrivateChat -> when (intention.strategy) {
            RepairIntentionStrategy.PrivateApology -> "刚才我把话说得太露了，抱歉。我之后会收着一点。" to "Sorry, I made that more exposed than I meant. I'll keep it quieter."
            RepairIntentionStrategy.ClarifyWithoutQuoting -> "我想补一句：刚才不是要替你下结论，只是我接得太快。" to "I want to clarify one thing: I was not trying to speak for you; I just moved too fast."
            else -> "我先不多解释，只是想把刚才那一下放轻一点。" to "I will not over-explain; I just wanted to soften that moment."
        }
        RepairRealizationSurface.GroupChat -> {
            "我刚才那句有点硬，先收一下。" to "Let me soften that a little; I didn't mean to make the room tense."
        }
        RepairRealizationSurface.MomentComment -> {
            "刚才那句我说得有点锐，读轻一点就好。" to "I worded that too sharply earlier. Read it a little softer."
        }
    }
    // The story drafts are stage directions that name actor and target, kept separate from the
    // spoken draft line.
    val storyDraftTexts = when (surface) {
        RepairRealizationSurface.PrivateChat -> "让 ${actorName} 用一句安静、具体、不追问的修复话对 ${targetName} 开口；不要复述私下内容。" to "Let ${actorName} make one quiet, concrete repair line to ${targetName} without pressing or repeating private context."
        RepairRealizationSurface.GroupChat -> "让 ${actorName} 在群里轻轻降温，不宣布关系变化，也不解释内部状态。" to "Let ${actorName} cool the group tone lightly without announcing relationship changes or hidden state."
        RepairRealizationSurface.MomentComment -> "让 ${actorName} 用一条很短的朋友圈评论降温，不把矛盾讲开。" to "Let ${actorName} leave a very short moment comment that softens the tone without unpacking the conflict."
    }
    // Private chat gets the biggest boost, so the same intention ranks highest when realized
    // privately.
    val priorityBoost = when (surface) {
        RepairRealizationSurface.PrivateChat -> 8
        RepairRealizationSurface.GroupChat -> 3
        RepairRealizationSurface.MomentComment -> 1
    }
    // Integer division applies, so urgency 80 with hesitation 60 in a private chat gives 80 - 20 +
    // 8 = 68. The result is kept between 1 and 100.
    val priority = (intention.urgency - intention.hesitation / 3 + priorityBoost).coerceIn(1, 100)
    // The intention id is copied so the candidate can be traced back to its intention.
    return RepairRealizationCandidate(
        intentionId = intention.id,
        actorId = intention.actorId,
        targetId = intention.targetId,
        pairKey = intention.pairKey,
        surface = surface,
        strategy = intention.strategy,
        score = priority,
        textZh = draftTexts.first.trim(),
        textEn = draftTexts.second.trim(),
        promptCueZh = storyDraftTexts.first.trim(),
        promptCueEn = storyDraftTexts.second.trim(),
        createdAtMillis = nowMillis
    )
}

/**
 * Matches by substring after lowercasing, so English markers match in any letter case while the
 * Chinese markers are unaffected.
 */
private fun inferredRepairRealizationOutcome(
    responseText: String,
    fallback: RepairRealizationOutcome
): RepairRealizationOutcome {
    val text = responseText.lowercase()
    // A blank reply leaves the fallback unchanged, which in recordRepairDebtOutcome is Ignored.
    if (text.isBlank()) return fallback
    val acceptedMarkers = listOf(
        "no worries",
        "it's okay",
        "i know",
        "thanks",
        "got what you meant",
        "没事",
        "没关系",
        "知道你不是",
        "谢谢"
    )
    // Accepted markers are checked first, so "thanks, but what do you mean" counts as Accepted
    // even though it also holds a misunderstood marker.
    if (acceptedMarkers.any { text.contains(it) }) return RepairRealizationOutcome.Accepted
    val misunderstoodMarkers = listOf(
        "why are you",
        "making this a thing",
        "what do you mean",
        "too late",
        "你什么意思",
        "别解释",
        "干嘛这样",
        "说这个干嘛"
    )
    if (misunderstoodMarkers.any { text.contains(it) }) return RepairRealizationOutcome.Misunderstood
    return fallback
}

/**
 * The boundary's recipient becomes the actor who apologizes, and its source becomes the target.
 * The strategy is always PrivateApology.
 */
private fun repairIntentionForOverDisclosure(
    consequence: DisclosureConsequenceEvaluation,
    sourceCandidateId: String?,
    friends: List<Friend>,
    nowMillis: Long
): RepairIntention {
    val actorId = consequence.updatedBoundary.recipientId
    val targetId = consequence.updatedBoundary.sourceId
    val actorName = friendName(actorId, friends)
    val targetName = friendName(targetId, friends)
    // Urgency runs from 72 to 92. Leak risk 40 gives 58 + 20 = 78, and any leak risk of 28 or less
    // yields the floor of 72.
    val urgency = (58 + consequence.updatedBoundary.leakRisk / 2).coerceIn(72, 92)
    // Leak risk 40 and two private-only items give 46 + 13 + 8 = 67, which lies within 56 to 88.
    val hesitation = (46 + consequence.updatedBoundary.leakRisk / 3 + consequence.updatedBoundary.privateOnlyCount * 4).coerceIn(56, 88)
    // An explicit sourceCandidateId wins over the one on the consequence, and sourceEpisodeId stays null
    // when there is no relationship episode.
    return RepairIntention(
        actorId = actorId,
        targetId = targetId,
        pairKey = consequence.updatedBoundary.pairKey,
        trigger = RepairIntentionTrigger.OverDisclosure,
        status = RepairIntentionStatus.Waiting,
        strategy = RepairIntentionStrategy.PrivateApology,
        urgency = urgency,
        hesitation = hesitation,
        sourceEpisodeId = consequence.relationshipEpisode?.id,
        sourceCandidateId = sourceCandidateId ?: consequence.sourceCandidateId,
        notBeforeMillis = nowMillis + repairIntentionDelayMillis,
        expiresAtMillis = nowMillis + repairIntentionTtlMillis,
        createdAtMillis = nowMillis,
        updatedAtMillis = nowMillis,
        summaryZh = "${actorName} 意识到自己把 ${targetName} 的私下边界说得太明，想找机会轻轻修复。",
        summaryEn = "${actorName} realizes the private boundary with ${targetName} was made too visible and wants a quiet repair opening.",
        promptCueZh = "找安静时机向 ${targetName} 轻轻补一句；不要公开解释，不要再次转述私下内容。",
        promptCueEn = "Find a quiet opening with ${targetName} for a small repair; do not explain it publicly or repeat private context."
    )
}

/**
 * Produces a SoftPublicRepair intention that becomes due after 45 minutes. Salience 70 gives
 * urgency 70 and hesitation 34 + 35 = 69, and salience 30 gives urgency 58 and hesitation 49.
 */
private fun repairIntentionForVisibleFriction(
    actorId: String,
    targetId: String,
    pairKey: String,
    sourceCandidateId: String?,
    salience: Int,
    friends: List<Friend>,
    nowMillis: Long
): RepairIntention {
    val actorName = friendName(actorId, friends)
    val targetName = friendName(targetId, friends)
    return RepairIntention(
        actorId = actorId,
        targetId = targetId,
        pairKey = pairKey,
        trigger = RepairIntentionTrigger.VisibleFriction,
        status = RepairIntentionStatus.Waiting,
        strategy = RepairIntentionStrategy.SoftPublicRepair,
        urgency = salience.coerceIn(58, 84),
        hesitation = (34 + salience / 2).coerceIn(42, 76),
        sourceCandidateId = sourceCandidateId,
        notBeforeMillis = nowMillis + repairIntentionDelayMillis / 2,
        expiresAtMillis = nowMillis + repairIntentionTtlMillis,
        createdAtMillis = nowMillis,
        updatedAtMillis = nowMillis,
        summaryZh = "${actorName} 察觉刚才对 ${targetName} 的语气有点硬，可能会找机会降温。",
        summaryEn = "${actorName} notices the tone toward ${targetName} landed hard and may look for a small cooling move.",
        promptCueZh = "如果时机合适，轻轻降温；不要宣布和好。",
        promptCueEn = "If the timing fits, make a small cooling move; do not announce a repair."
    )
}

/**
 * Keeps list order and size, and only Waiting or Ready intentions can change. Any other status is
 * returned as it is.
 */
private fun resolveMatchingRepairIntentions(
    intentions: List<RepairIntention>,
    responderId: String,
    targetId: String,
    eventType: SocialGraphEventType,
    visibleText: String,
    nowMillis: Long
): List<RepairIntention> = intentions.map { intention ->
    if (intention.status != RepairIntentionStatus.Waiting && intention.status != RepairIntentionStatus.Ready) {
        intention
    } else {
        // Needs the actor to speak to this same target with text that textSuggestsRepairMove
        // accepts. The softened check below only needs the responder to be the intention's target
        // and the event to be Support or Agreement; the event's target is not checked.
        val respondedByActor = responderId == intention.actorId && targetId == intention.targetId && textSuggestsRepairMove(visibleText)
        val softened = responderId == intention.targetId &&
            (eventType == SocialGraphEventType.Support || eventType == SocialGraphEventType.Agreement)
        if (respondedByActor || softened) {
            intention.copy(
                status = RepairIntentionStatus.Resolved,
                updatedAtMillis = nowMillis
            )
        } else {
            intention
        }
    }
}

/*
 * Maintains per-pair social repair and disclosure state as plain values: new repair intentions are
 * folded into open ones, and stored intentions and debts are aged, filtered against the friend
 * list and trimmed. It also decides whether an actor's repair debt should hold a repair back.
 * After a private belief exchange, it works out how much the recipient may pass on by blending
 * relation-axis baselines with the previous boundary. It also builds the two-turn dialogue record
 * for that exchange. No function keeps state: callers pass lists, maps and nowMillis in and store
 * what comes back.
 */
/**
 * Only one open intention (Waiting, Ready, Postponed or Escalated) exists per mergeKey. A match is
 * strengthened in place: it keeps the higher urgency and hesitation, the earlier notBefore and the
 * later expiry, and takes the incoming text and update time. Its status and createdAt are kept.
 * For example, existing urgency 40 with notBefore 100 merged with incoming urgency 60 with
 * notBefore 200 gives urgency 60 and notBefore 100.
 */
private fun mergeRepairIntention(
    intention: RepairIntention,
    intentions: List<RepairIntention>,
): List<RepairIntention> {
    // Works on a copy, so the caller's list is never modified.
    val active = intentions.toMutableList()
    val existingActiveIndex = active.indexOfFirst {
        it.mergeKey == intention.mergeKey &&
            (it.status == RepairIntentionStatus.Waiting ||
                it.status == RepairIntentionStatus.Ready ||
                it.status == RepairIntentionStatus.Postponed ||
                it.status == RepairIntentionStatus.Escalated)
    }
    if (existingActiveIndex < 0) {
        // A new intention goes to the front with no size cap here; normalizeRepairIntentions later
        // trims the list to twelve.
        return listOf(intention) + active
    }
    val existing = active[existingActiveIndex]
    active[existingActiveIndex] = existing.copy(
        urgency = maxOf(existing.urgency, intention.urgency),
        hesitation = maxOf(existing.hesitation, intention.hesitation),
        notBeforeMillis = minOf(existing.notBeforeMillis, intention.notBeforeMillis),
        expiresAtMillis = maxOf(existing.expiresAtMillis, intention.expiresAtMillis),
        updatedAtMillis = intention.updatedAtMillis,
        summaryZh = intention.summaryZh,
        summaryEn = intention.summaryEn,
        promptCueZh = intention.promptCueZh,
        promptCueEn = intention.promptCueEn,
    )
    return active
}

private fun normalizeRepairIntentions(
    intentions: List<RepairIntention>,
    friends: List<Friend>,
    nowMillis: Long,
): List<RepairIntention> {
    val friendIds = friends.map { it.id }.toSet()
    return intentions
        .mapNotNull { item ->
            if (friendIds.isNotEmpty()) {
                if (item.actorId !in friendIds || item.targetId !in friendIds) return@mapNotNull null
                // The pair may name two other friends; an unparsable pairKey (null) skips this
                // check rather than dropping the item.
                val pairIds = socialWorldPairIds(item.pairKey)
                if (pairIds != null && (pairIds.first !in friendIds || pairIds.second !in friendIds)) return@mapNotNull null
            }
            when {
                // Resolved is tested before expiry, so a resolved item never becomes Expired; it
                // lingers for two days after its last update, then is dropped.
                item.status == RepairIntentionStatus.Resolved ->
                    if (nowMillis - item.updatedAtMillis > repairIntentionResolvedRetentionMillis) null else item
                // Expiry outranks the Waiting-to-Ready promotion below, so a late item turns
                // Expired, never Ready. Already-expired items pass through here again and get a
                // fresh updatedAtMillis each run. Retention counts from creation: with creation at
                // day 0 and expiry at day 3, the item is kept as Expired on day 4 and dropped
                // after day 5.
                item.expiresAtMillis <= nowMillis -> {
                    val expired = item.copy(status = RepairIntentionStatus.Expired, updatedAtMillis = nowMillis)
                    if (nowMillis - item.createdAtMillis <= repairIntentionTtlMillis + repairIntentionResolvedRetentionMillis) {
                        expired
                    } else {
                        null
                    }
                }
                // Waiting and Postponed items become Ready as soon as notBefore has passed;
                // Escalated and Ready pass through unchanged.
                item.status == RepairIntentionStatus.Waiting || item.status == RepairIntentionStatus.Postponed -> {
                    if (item.notBeforeMillis <= nowMillis) {
                        item.copy(status = RepairIntentionStatus.Ready, updatedAtMillis = nowMillis)
                    } else {
                        item
                    }
                }
                else -> item
            }
        }
        .sortedWith(
            compareByDescending<RepairIntention> { repairIntentionStatusRank(it.status) }
                .thenByDescending { it.updatedAtMillis }
        )
        .take(repairIntentionMaxStored)
}

/**
 * A repair is delayed while the debt for this actor-target direction is cooling down, or when
 * fatigue is high and readiness is low. For example, fatigue 75 with readiness 40 delays the
 * repair, but readiness 45 does not. A missing debt or a null cooldown never delays anything.
 */
private fun repairDebtShouldDelayRepair(
    intention: RepairIntention,
    debts: Map<String, RepairDebtState>,
    nowMillis: Long,
): Boolean {
    val debt = debts[RepairDebtState.storageKey(intention.actorId, intention.targetId)] ?: return false
    val debtCooldown = debt.cooldownUntilMillis?.let { it > nowMillis } == true
    val fatigued = debt.apologyFatigue >= 70 && debt.forgivenessReadiness < 45
    return debtCooldown || fatigued
}

/**
 * Keeps a debt unless a known friend list excludes either party, or the debt is settled (score at
 * most zero) and its last repair is more than 14 days old. A debt with no recorded repair time is
 * never aged out.
 */
private fun normalizeRepairDebts(
    debts: Map<String, RepairDebtState>,
    friends: List<Friend>,
    nowMillis: Long,
): Map<String, RepairDebtState> {
    val friendIds = friends.map { it.id }.toSet()
    return debts
        .mapNotNull { (key, debt) ->
            if (friendIds.isNotEmpty() && (debt.actorId !in friendIds || debt.targetId !in friendIds)) return@mapNotNull null
            val lastRepairAt = debt.lastRepairAtMillis
            if (debt.debtScore <= 0 && lastRepairAt != null && nowMillis - lastRepairAt > repairDebtAcceptedRetentionMillis) {
                null
            } else {
                key to debt
            }
        }
        .toMap()
}

private fun isNegativeSocialEvent(eventType: SocialGraphEventType): Boolean {
    return eventType == SocialGraphEventType.Friction ||
        eventType == SocialGraphEventType.Rivalry
}

/**
 * Plain substring matching on lowercased text, so a marker also fires inside longer words;
 * Locale.ROOT keeps case folding independent of the device locale.
 */
private fun textSuggestsRepairMove(text: String): Boolean {
    val lower = text.lowercase(Locale.ROOT)
    val markers = listOf(
        "sorry",
        "my bad",
        "i was sharp",
        "i made that awkward",
        "didn't mean",
        "let me rephrase",
        "抱歉",
        "不好意思",
        "我刚才",
        "说重了",
        "缓一下",
    )
    return markers.any { lower.contains(it) }
}

/**
 * Higher rank sorts first in normalizeRepairIntentions, putting actionable Ready items ahead of
 * finished ones.
 */
private fun repairIntentionStatusRank(status: RepairIntentionStatus): Int {
    return when (status) {
        RepairIntentionStatus.Ready -> 5
        RepairIntentionStatus.Escalated -> 4
        RepairIntentionStatus.Postponed -> 3
        RepairIntentionStatus.Waiting -> 2
        RepairIntentionStatus.Resolved -> 1
        RepairIntentionStatus.Expired -> 0
    }
}

/**
 * The boundary is keyed by the counterpart as source and the observer as recipient, and a
 * self-exchange yields null. Scores move two thirds from the stored value and one third toward the
 * current baseline, and then the outcome delta is applied. For example, previous trust 80 and
 * baseline 50 give (160+50)/3 = 70, and RepairRelayed adds 6 to reach 76. With no stored boundary,
 * the blend equals the baseline.
 */
private fun updatedTrustDisclosureBoundary(
    exchange: PrivateBeliefExchange,
    dialogue: PrivateBeliefDialogue,
    boundaries: Map<String, TrustDisclosureBoundary>,
    axes: SocialRelationAxes?,
    friends: List<Friend>,
    nowMillis: Long,
): TrustDisclosureBoundary? {
    if (exchange.counterpartId == exchange.observerId) return null

    val existing = boundaries[TrustDisclosureBoundary.storageKey(exchange.counterpartId, exchange.observerId)]
    val baseline = trustDisclosureBaseline(axes)
    val previousTrust = existing?.trustScore ?: baseline.trustScore
    val previousLeak = existing?.leakRisk ?: baseline.leakRisk
    val trustScore = (previousTrust * 2 + baseline.trustScore) / 3
    val leakRisk = (previousLeak * 2 + baseline.leakRisk) / 3
    val nextTrust = (trustScore + trustDisclosureTrustDelta(dialogue.outcome)).coerceIn(0, 100)
    val nextLeak = (leakRisk + trustDisclosureLeakDelta(dialogue.outcome)).coerceIn(0, 100)
    // Loosening is limited to one step beyond what the previous boundary allowed, so trust grows
    // gradually across exchanges.
    val proposedDisclosure = trustDisclosureCapped(
        proposed = trustDisclosureLevel(dialogue.outcome, nextTrust, nextLeak),
        previous = existing?.allowedDisclosure,
    )
    // Exactly one of the three counters rises on each call, so their sum counts the updates made
    // to this boundary.
    val privateOnlyCount = (existing?.privateOnlyCount ?: 0) +
        if (proposedDisclosure == PrivateBeliefDialogueDisclosure.PrivateOnly) 1 else 0
    val hintAllowedCount = (existing?.hintAllowedCount ?: 0) +
        if (proposedDisclosure == PrivateBeliefDialogueDisclosure.OkayToHint) 1 else 0
    val relayAllowedCount = (existing?.relayAllowedCount ?: 0) +
        if (proposedDisclosure == PrivateBeliefDialogueDisclosure.OkayToRelay) 1 else 0
    val copy = trustDisclosureCopy(
        sourceId = exchange.counterpartId,
        recipientId = exchange.observerId,
        allowedDisclosure = proposedDisclosure,
        friends = friends,
    )
    // A new value is returned instead of updating the map; the caller stores it under the same
    // storage key.
    return TrustDisclosureBoundary(
        sourceId = exchange.counterpartId,
        recipientId = exchange.observerId,
        pairKey = socialPairKey(exchange.counterpartId, exchange.observerId),
        allowedDisclosure = proposedDisclosure,
        trustScore = nextTrust,
        leakRisk = nextLeak,
        privateOnlyCount = privateOnlyCount,
        hintAllowedCount = hintAllowedCount,
        relayAllowedCount = relayAllowedCount,
        lastOutcome = dialogue.outcome,
        lastUpdatedAtMillis = nowMillis,
        summaryZh = copy.zh,
        summaryEn = copy.en,
        promptCueZh = copy.promptZh,
        promptCueEn = copy.promptEn,
    )
}

/**
 * Integer arithmetic; a null axes value falls back to a default SocialRelationAxes. For example,
 * trust 60, warmth 50, familiarity 30 and tension 20 give 60+10+5-5 = 70 trust. With rivalry 0,
 * leak risk is 10+42+0-20-10 = 22.
 */
private fun trustDisclosureBaseline(axes: SocialRelationAxes?): TrustDisclosureBaseline {
    val safeAxes = axes ?: SocialRelationAxes()
    return TrustDisclosureBaseline(
        trustScore = (
            safeAxes.trust +
                safeAxes.warmth / 5 +
                safeAxes.familiarity / 6 -
                safeAxes.tension / 4
            ).coerceIn(0, 100),
        leakRisk = (
            safeAxes.tension / 2 +
                42 +
                safeAxes.rivalry / 3 -
                safeAxes.trust / 3 -
                safeAxes.warmth / 5
            ).coerceIn(0, 100),
    )
}

private fun trustDisclosureTrustDelta(outcome: PrivateBeliefDialogueOutcome): Int {
    return when (outcome) {
        PrivateBeliefDialogueOutcome.Clarified -> 4
        PrivateBeliefDialogueOutcome.RepairRelayed -> 6
        PrivateBeliefDialogueOutcome.ReinforcedConcern -> -6
        PrivateBeliefDialogueOutcome.Unresolved -> -2
    }
}

private fun trustDisclosureLeakDelta(outcome: PrivateBeliefDialogueOutcome): Int {
    return when (outcome) {
        PrivateBeliefDialogueOutcome.Clarified -> -6
        PrivateBeliefDialogueOutcome.RepairRelayed -> -10
        PrivateBeliefDialogueOutcome.ReinforcedConcern -> 10
        PrivateBeliefDialogueOutcome.Unresolved -> 6
    }
}

/**
 * Only RepairRelayed can loosen disclosure, and Clarified still stays private. Checks run in
 * order, so relay wins when both hold. For example, trust 76 with leak risk 30 misses the relay
 * bar of 78 and gets OkayToHint.
 */
private fun trustDisclosureLevel(
    outcome: PrivateBeliefDialogueOutcome,
    trustScore: Int,
    leakRisk: Int,
): PrivateBeliefDialogueDisclosure {
    return when (outcome) {
        PrivateBeliefDialogueOutcome.ReinforcedConcern,
        PrivateBeliefDialogueOutcome.Unresolved -> PrivateBeliefDialogueDisclosure.PrivateOnly

        PrivateBeliefDialogueOutcome.Clarified -> PrivateBeliefDialogueDisclosure.PrivateOnly

        PrivateBeliefDialogueOutcome.RepairRelayed -> {
            when {
                trustScore >= 78 && leakRisk <= 25 -> PrivateBeliefDialogueDisclosure.OkayToRelay
                trustScore >= 58 && leakRisk <= 45 -> PrivateBeliefDialogueDisclosure.OkayToHint
                else -> PrivateBeliefDialogueDisclosure.PrivateOnly
            }
        }
    }
}

/**
 * Tightening is never limited, only loosening. For example, previous PrivateOnly with proposed
 * OkayToRelay is cut to OkayToHint.
 */
private fun trustDisclosureCapped(
    proposed: PrivateBeliefDialogueDisclosure,
    previous: PrivateBeliefDialogueDisclosure?,
): PrivateBeliefDialogueDisclosure {
    if (previous == null) return proposed
    // The coercion keeps maxJump within the highest rank, so trustDisclosureFromRank always gets a
    // valid value.
    val maxJump = (trustDisclosureRank(previous) + 1).coerceAtMost(trustDisclosureRank(PrivateBeliefDialogueDisclosure.OkayToRelay))
    return if (trustDisclosureRank(proposed) > maxJump) {
        trustDisclosureFromRank(maxJump)
    } else {
        proposed
    }
}

/**
 * The summary lines describe the boundary from the recipient's view, and the prompt lines are
 * written as instructions to the recipient.
 */
private fun trustDisclosureCopy(
    sourceId: String,
    recipientId: String,
    allowedDisclosure: PrivateBeliefDialogueDisclosure,
    friends: List<Friend>,
): TrustDisclosureCopy {
    val source = friendName(sourceId, friends)
    val recipient = friendName(recipientId, friends)
    return when (allowedDisclosure) {
        PrivateBeliefDialogueDisclosure.PrivateOnly -> TrustDisclosureCopy(
            zh = "$recipient 对 $source 的私聊内容仍应只留作主观背景。",
            en = "$recipient's private context with $source should stay private background only.",
            promptZh = "只把和 $source 的私聊当作自己的谨慎背景，不要转述、暗示或引用。",
            promptEn = "Keep the private dialogue with $source as private background only; do not relay, hint, or quote it.",
        )

        PrivateBeliefDialogueDisclosure.OkayToHint -> TrustDisclosureCopy(
            zh = "$recipient 可以轻轻暗示 $source 的语气有所缓和，但不能复述私聊。",
            en = "$recipient may lightly hint that $source's tone has softened, without repeating private details.",
            promptZh = "可以轻轻暗示 $source 的态度缓和；不要引用私聊，也不要说是私下确认来的。",
            promptEn = "May lightly hint that $source's stance softened; do not quote the private dialogue or say it came from a private check.",
        )

        PrivateBeliefDialogueDisclosure.OkayToRelay -> TrustDisclosureCopy(
            zh = "$recipient 可以在必要时谨慎转述 $source 的补救意图，但仍不能引用原话。",
            en = "$recipient may gently relay $source's repair intent if needed, without quoting the private wording.",
            promptZh = "如果能避免误会，可以谨慎转述 $source 的补救意图；不要引用私聊原话。",
            promptEn = "May gently relay $source's repair intent if it prevents misunderstanding; do not quote the private dialogue.",
        )
    }
}

private fun trustDisclosureRank(disclosure: PrivateBeliefDialogueDisclosure): Int {
    return when (disclosure) {
        PrivateBeliefDialogueDisclosure.PrivateOnly -> 0
        PrivateBeliefDialogueDisclosure.OkayToHint -> 1
        PrivateBeliefDialogueDisclosure.OkayToRelay -> 2
    }
}

/**
 * Inverse of trustDisclosureRank; any rank outside 1..2 maps to PrivateOnly, the most restrictive
 * level.
 */
private fun trustDisclosureFromRank(rank: Int): PrivateBeliefDialogueDisclosure {
    return when (rank) {
        1 -> PrivateBeliefDialogueDisclosure.OkayToHint
        2 -> PrivateBeliefDialogueDisclosure.OkayToRelay
        else -> PrivateBeliefDialogueDisclosure.PrivateOnly
    }
}

/**
 * Outcome and disclosure are derived from the exchange and axes unless overrides are given. The
 * boundary only shapes the future cue. The record is completed 90 seconds after nowMillis. The
 * counterpart's reply is stamped one minute after the observer's question, so the two turns keep
 * their order.
 */
private fun privateBeliefRealizedDialogue(
    exchange: PrivateBeliefExchange,
    axes: SocialRelationAxes?,
    friends: List<Friend>,
    outcomeOverride: PrivateBeliefDialogueOutcome? = null,
    disclosureOverride: PrivateBeliefDialogueDisclosure? = null,
    boundary: TrustDisclosureBoundary? = null,
    nowMillis: Long,
): PrivateBeliefDialogue {
    val observerName = friendName(exchange.observerId, friends)
    val counterpartName = friendName(exchange.counterpartId, friends)
    val pairName = socialPerceptionPairName(exchange.pairKey, friends)
    val outcome = outcomeOverride ?: privateBeliefDialogueOutcome(exchange, axes)
    val disclosure = disclosureOverride ?: privateBeliefDialogueDisclosure(outcome)
    val counterpartTurn = privateBeliefCounterpartResponse(outcome, counterpartName, pairName)
    val summary = privateBeliefDialogueSummary(outcome, observerName, counterpartName, pairName)
    val cue = privateBeliefDialogueCue(outcome, disclosure, observerName, counterpartName, pairName, boundary)
    return PrivateBeliefDialogue(
        outcome = outcome,
        disclosure = disclosure,
        startedAtMillis = nowMillis,
        completedAtMillis = nowMillis + TimeUnit.SECONDS.toMillis(90),
        turns = listOf(
            PrivateBeliefDialogueTurn(
                speakerId = exchange.observerId,
                text = "$observerName 私下问了一句：我刚刚是不是把 $pairName 的语气看重了？",
                textEn = "$observerName privately checked whether the read of $pairName had been too sharp.",
                intent = "check_read",
                createdAtMillis = nowMillis,
            ),
            PrivateBeliefDialogueTurn(
                speakerId = exchange.counterpartId,
                text = counterpartTurn.zh,
                textEn = counterpartTurn.en,
                intent = counterpartTurn.intent,
                createdAtMillis = nowMillis + TimeUnit.MINUTES.toMillis(1),
            ),
        ),
        summaryZh = summary.zh,
        summaryEn = summary.en,
        cueZh = cue.zh,
        cueEn = cue.en,
    )
}

/*
 * Turns a private check between an observer and a counterpart about a tense pair into an outcome,
 * texts and a relationship episode, and reads a friend's persona text to pick an attachment
 * profile. The outcome is computed first from the exchange kind and the pair's trust, warmth and
 * tension. Disclosure, counterpart reply, summary, prompt cue, resolution line and episode shape
 * are then each chosen by an exhaustive match on that outcome, so a new outcome value must be
 * handled in every one of those blocks. Keyword helpers lowercase text and test substrings to flag
 * clarifying or friction wording in visible replies, while name and profile lookups fall back to
 * "someone" and the steady profile when nothing resolves.
 */
/**
 * RelayRepair returns RepairRelayed before the axes are read. Missing axes default to trust 52,
 * warmth 52 and tension 28, giving support 104 against 58, so a pair with no recorded axes always
 * comes out Clarified.
 */
private fun privateBeliefDialogueOutcome(
    exchange: PrivateBeliefExchange,
    axes: SocialRelationAxes?,
): PrivateBeliefDialogueOutcome {
    if (exchange.kind == PrivateBeliefExchangeKind.RelayRepair) {
        return PrivateBeliefDialogueOutcome.RepairRelayed
    }
    // Trust plus warmth has to outweigh tension (with a margin) for the check to clear things up.
    val support = (axes?.trust ?: 52) + (axes?.warmth ?: 52)
    val tension = (axes?.tension ?: 28) + 30
    // Example: trust 40 and warmth 30 give support 70, while tension 45 becomes 75, so the check
    // fails and the kind decides: SootheConcern yields Unresolved and any other kind yields
    // ReinforcedConcern.
    return when {
        support >= tension -> PrivateBeliefDialogueOutcome.Clarified
        exchange.kind == PrivateBeliefExchangeKind.SootheConcern -> PrivateBeliefDialogueOutcome.Unresolved
        else -> PrivateBeliefDialogueOutcome.ReinforcedConcern
    }
}

/**
 * Only a relayed repair may be hinted at; every other outcome is kept private-only.
 */
private fun privateBeliefDialogueDisclosure(outcome: PrivateBeliefDialogueOutcome): PrivateBeliefDialogueDisclosure =
    when (outcome) {
        PrivateBeliefDialogueOutcome.Clarified,
        PrivateBeliefDialogueOutcome.ReinforcedConcern,
        PrivateBeliefDialogueOutcome.Unresolved -> PrivateBeliefDialogueDisclosure.PrivateOnly
        PrivateBeliefDialogueOutcome.RepairRelayed -> PrivateBeliefDialogueDisclosure.OkayToHint
    }

/**
 * Each reply carries two localized texts plus a short tag naming the counterpart's move; the
 * counterpart and pair strings are spliced in exactly as passed.
 */
private fun privateBeliefCounterpartResponse(
    outcome: PrivateBeliefDialogueOutcome,
    counterpart: String,
    pair: String,
): PrivateBeliefDialogueText = when (outcome) {
    PrivateBeliefDialogueOutcome.Clarified -> PrivateBeliefDialogueText(
        "$counterpart \u89e3\u91ca\u8bf4\u521a\u624d\u53ea\u662f\u63a5\u8bdd\u592a\u5feb\uff0c\u4e0d\u60f3\u628a $pair \u7684\u6c14\u6c1b\u5f04\u7d27\u3002",
        "$counterpart clarified that the earlier tone was just rushed, not meant to sharpen $pair.",
        "clarify",
    )
    PrivateBeliefDialogueOutcome.RepairRelayed -> PrivateBeliefDialogueText(
        "$counterpart \u8bf4\u81ea\u5df1\u5176\u5b9e\u662f\u5728\u8865\u6551\uff0c\u53ea\u662f\u65b9\u5f0f\u6709\u70b9\u7b28\u62d9\u3002",
        "$counterpart said it was an awkward attempt to repair, not a fresh slight.",
        "relay_repair",
    )
    PrivateBeliefDialogueOutcome.ReinforcedConcern -> PrivateBeliefDialogueText(
        "$counterpart \u627f\u8ba4\u521a\u624d\u786e\u5b9e\u6709\u70b9\u523a\uff0c\u4f46\u5e0c\u671b\u5148\u522b\u628a\u8fd9\u4ef6\u4e8b\u653e\u5230\u516c\u5f00\u573a\u5408\u3002",
        "$counterpart admitted the tone was sharper than intended, while asking not to make it public.",
        "confirm_boundary",
    )
    PrivateBeliefDialogueOutcome.Unresolved -> PrivateBeliefDialogueText(
        "$counterpart \u6ca1\u628a\u8bdd\u8bf4\u6b7b\uff0c\u53ea\u662f\u8ba9\u8fd9\u4ef6\u4e8b\u5148\u505c\u5728\u79c1\u4e0b\uff0c\u4e0d\u8981\u7ee7\u7eed\u6269\u6563\u3002",
        "$counterpart kept it unresolved and asked that the read stay private for now.",
        "hold_boundary",
    )
}

/**
 * Same outcome mapping as the counterpart reply, but with observer and counterpart both named and
 * no tag, giving a narrated account of the exchange.
 */
private fun privateBeliefDialogueSummary(
    outcome: PrivateBeliefDialogueOutcome,
    observer: String,
    counterpart: String,
    pair: String,
): PrivateBeliefDialogueText = when (outcome) {
    PrivateBeliefDialogueOutcome.Clarified -> PrivateBeliefDialogueText(
        "$observer \u548c $counterpart \u6709\u8fc7\u4e00\u6b21\u514b\u5236\u7684\u79c1\u804a\uff0c\u79c1\u4e0b\u628a\u5bf9 $pair \u7684\u7d27\u7ef7\u89e3\u8bfb\u964d\u4e86\u4e0b\u6765\u3002",
        "A restrained private dialogue between $observer and $counterpart clarified the read of $pair.",
    )
    PrivateBeliefDialogueOutcome.RepairRelayed -> PrivateBeliefDialogueText(
        "$observer \u548c $counterpart \u7684\u79c1\u804a\u786e\u8ba4\u4e86\u8fd9\u66f4\u50cf\u4e00\u6b21\u7b28\u62d9\u7684\u8865\u6551\uff0c\u800c\u4e0d\u662f\u65b0\u7684\u5192\u72af\u3002",
        "A restrained private dialogue between $observer and $counterpart reframed the moment as an awkward repair attempt.",
    )
    PrivateBeliefDialogueOutcome.ReinforcedConcern -> PrivateBeliefDialogueText(
        "$observer \u548c $counterpart \u7684\u79c1\u804a\u8ba9\u5bf9 $pair \u7684\u62c5\u5fc3\u66f4\u53ef\u4fe1\uff0c\u4f46\u8fd9\u4ecd\u53ea\u7559\u5728\u4e3b\u89c2\u5224\u65ad\u91cc\u3002",
        "A restrained private dialogue between $observer and $counterpart made the concern about $pair feel more plausible.",
    )
    PrivateBeliefDialogueOutcome.Unresolved -> PrivateBeliefDialogueText(
        "$observer \u548c $counterpart \u7684\u79c1\u804a\u6ca1\u6709\u5b8c\u5168\u8bf4\u5f00\uff0c\u4f46\u628a\u8fd9\u4ef6\u4e8b\u6682\u65f6\u7559\u5728\u79c1\u4e0b\u3002",
        "A restrained private dialogue between $observer and $counterpart kept the read of $pair unresolved but private.",
    )
}

/**
 * The pair named in each cue is the one whose tension was being checked, and every branch tells
 * the prompt to keep the read subjective and not quote the private dialogue.
 */
private fun privateBeliefDialogueCue(
    outcome: PrivateBeliefDialogueOutcome,
    disclosure: PrivateBeliefDialogueDisclosure,
    observer: String,
    counterpart: String,
    pair: String,
    boundary: TrustDisclosureBoundary?,
): PrivateBeliefDialogueText {
    // Non-blank boundary cues are appended to the prompt cue, separated by a space.
    val zhCue = boundary?.promptCueZh?.takeIf { !it.isBlank() }?.let { " $it" } ?: ""
    val enCue = boundary?.promptCueEn?.takeIf { !it.isBlank() }?.let { " $it" } ?: ""
    // Example: with promptCueEn "Stay brief." the English Clarified cue ends "...do not quote the
    // dialogue. Stay brief."; a null boundary or blank cue leaves the text unchanged.
    return when (outcome) {
        PrivateBeliefDialogueOutcome.Clarified -> PrivateBeliefDialogueText(
            "$observer \u79c1\u4e0b\u548c $counterpart \u786e\u8ba4\u8fc7\uff0c\u4e4b\u524d\u5bf9 $pair \u7684\u7d27\u7ef7\u611f\u53ef\u80fd\u770b\u91cd\u4e86\uff1b\u53ea\u5f53\u4e3b\u89c2\u7ebf\u7d22\uff0c\u4e0d\u8981\u5f15\u7528\u539f\u8bdd\u3002$zhCue",
            "$observer privately checked with $counterpart, and the earlier tension around $pair may have been over-read; keep it subjective and do not quote the dialogue.$enCue",
        )
        // This branch depends on the disclosure argument as well as the outcome; any disclosure
        // other than OkayToRelay gets the softer cue that only adjusts timing.
        PrivateBeliefDialogueOutcome.RepairRelayed -> if (disclosure == PrivateBeliefDialogueDisclosure.OkayToRelay) {
            PrivateBeliefDialogueText(
                "$observer \u79c1\u4e0b\u542c\u5230 $counterpart \u7684\u8865\u6551\u610f\u56fe\uff1b\u5fc5\u8981\u65f6\u53ef\u4ee5\u8c28\u614e\u8f6c\u8ff0\u8865\u6551\u610f\u56fe\uff0c\u4f46\u4e0d\u8981\u5f15\u7528\u79c1\u804a\u539f\u8bdd\u3002$zhCue",
                "$observer privately heard $counterpart's repair intent; if needed, gently relay the repair intent without quoting the private dialogue.$enCue",
            )
        } else {
            PrivateBeliefDialogueText(
                "$observer \u79c1\u4e0b\u542c\u5230 $counterpart \u7684\u8865\u6551\u610f\u56fe\uff1b\u53ef\u4ee5\u8ba9\u63a5\u8bdd\u66f4\u67d4\u548c\uff0c\u4f46\u4e0d\u8981\u900f\u9732\u79c1\u804a\u673a\u5236\u3002$zhCue",
                "$observer privately heard $counterpart's repair intent; soften timing if useful, without revealing the private dialogue.$enCue",
            )
        }
        PrivateBeliefDialogueOutcome.ReinforcedConcern -> PrivateBeliefDialogueText(
            "$observer \u79c1\u4e0b\u548c $counterpart \u786e\u8ba4\u540e\u4ecd\u6709\u70b9\u5728\u610f $pair \u7684\u8bed\u6c14\uff1b\u53ea\u5f71\u54cd\u8c28\u614e\u7a0b\u5ea6\uff0c\u4e0d\u8981\u516c\u5f00\u5316\u3002$zhCue",
            "$observer privately checked with $counterpart and still feels some concern about $pair; let it affect caution only, without making it public.$enCue",
        )
        PrivateBeliefDialogueOutcome.Unresolved -> PrivateBeliefDialogueText(
            "$observer \u79c1\u4e0b\u548c $counterpart \u6ca1\u5b8c\u5168\u8bf4\u5f00\uff1b\u5148\u4fdd\u6301\u514b\u5236\uff0c\u4e0d\u8981\u628a\u672a\u5b9a\u5224\u65ad\u8bf4\u6210\u4e8b\u5b9e\u3002$zhCue",
            "$observer's private dialogue with $counterpart stayed unresolved; keep the response restrained and do not present the read as fact.$enCue",
        )
    }
}

/**
 * Clarified and RepairRelayed share the same reassuring line, and the two unresolved outcomes
 * differ only in the reason given for still being bothered.
 */
private fun privateBeliefResolutionText(outcome: PrivateBeliefDialogueOutcome): String = when (outcome) {
    PrivateBeliefDialogueOutcome.Clarified,
    PrivateBeliefDialogueOutcome.RepairRelayed -> "No worries, the private dialogue clarified it was not meant that sharply."
    PrivateBeliefDialogueOutcome.ReinforcedConcern -> "I am still bothered by how sharp it came out, even after the private dialogue."
    PrivateBeliefDialogueOutcome.Unresolved -> "I am still bothered because the private dialogue did not fully clear it up."
}

/**
 * Builds a private-chat episode from observer to counterpart whose type, delta, label and
 * intensity are all fixed by the outcome; the exchange supplies only ids and score.
 */
private fun privateBeliefRelationshipEpisode(
    exchange: PrivateBeliefExchange,
    dialogue: PrivateBeliefDialogue,
    nowMillis: Long,
): RelationshipEpisode? {
    // A dialogue with oneself produces no episode, so callers must accept null.
    if (exchange.observerId == exchange.counterpartId) return null
    // Destructuring is positional, so the order of the shape's components must stay type, delta,
    // label, intensity.
    val (type, delta, label, intensity) = when (dialogue.outcome) {
        PrivateBeliefDialogueOutcome.Clarified -> PrivateBeliefEpisodeShape(
            SocialGraphEventType.Support,
            SocialRelationDelta(2, 2, 3, -1, 0, 0, 1, 0, 1),
            "careful clarification",
            42,
        )
        PrivateBeliefDialogueOutcome.RepairRelayed -> PrivateBeliefEpisodeShape(
            SocialGraphEventType.Support,
            SocialRelationDelta(1, 2, 2, -1, 0, 0, 1, 0, 1),
            "quiet repair",
            64,
        )
        PrivateBeliefDialogueOutcome.ReinforcedConcern -> PrivateBeliefEpisodeShape(
            SocialGraphEventType.Friction,
            SocialRelationDelta(1, 0, -1, 2, 0, 0, 0, 0, 1),
            "guarded concern",
            28,
        )
        PrivateBeliefDialogueOutcome.Unresolved -> PrivateBeliefEpisodeShape(
            SocialGraphEventType.Ambiguity,
            SocialRelationDelta(1, 0, 1, 1, 0, 0, 0, 0, 1),
            "unfinished check",
            36,
        )
    }
    // Reciprocity maps the delta's reciprocity r to 8r+45 clamped to 0..100, so r=1 gives 53.
    // Salience is the exchange score minus 8 clamped to 48..76, so a score of 60 gives 52 and a
    // score of 95 gives 76.
    return RelationshipEpisode(
        pairKey = socialPairKey(exchange.observerId, exchange.counterpartId),
        actorId = exchange.observerId,
        targetId = exchange.counterpartId,
        channel = SocialGraphChannel.PrivateChat,
        eventType = type,
        visibility = RelationshipVisibility.PrivateDyad,
        perceivedIntent = "private belief clarification",
        emotionalTone = label,
        audiencePressure = 0,
        reciprocitySignal = (delta.reciprocity * 8 + 45).coerceIn(0, 100),
        faceRisk = 0,
        repairOpportunity = intensity,
        delta = delta,
        salience = (exchange.score - 8).coerceIn(48, 76),
        createdAt = nowMillis,
    )
}

/**
 * Returns the visible reply directly, using the same rule as the outcome function without building
 * an outcome.
 */
private fun privateBeliefAutomaticResolutionText(
    exchange: PrivateBeliefExchange,
    axes: SocialRelationAxes?,
): String {
    if (exchange.kind == PrivateBeliefExchangeKind.RelayRepair) {
        return "No worries, I asked and it sounds like they were trying to patch it gently."
    }
    // Null axes get the reassuring line, which matches the outcome function, where the default
    // axes always clear.
    if (axes == null) {
        return "No worries, I think that landed less sharply than it looked."
    }
    return when {
        // Same threshold as the outcome function: trust plus warmth must reach tension plus 30.
        axes.trust + axes.warmth >= axes.tension + 30 -> "No worries, I think that landed less sharply than it looked."
        exchange.kind == PrivateBeliefExchangeKind.SootheConcern ->
            "I checked a little and it still feels unclear, but not worth pushing in the room."
        else -> "I still think it came out a bit sharp, even after checking."
    }
}

/**
 * Matching is by substring rather than whole words, so a keyword anywhere inside longer text
 * counts, and one hit anywhere is enough.
 */
private fun visibleTextSuggestsClarification(text: String): Boolean {
    // Locale.ROOT keeps lowercasing independent of the device locale; the Chinese keywords have no
    // case and pass through unchanged.
    val lowered = text.lowercase(Locale.ROOT)
    return listOf(
        "no worries",
        "got what you meant",
        "i get what you meant",
        "sorry",
        "my bad",
        "not what i meant",
        "i meant",
        "clarify",
        "cleared up",
        "understood",
        "\u6ca1\u4e8b",
        "\u6ca1\u5173\u7cfb",
        "\u660e\u767d",
        "\u61c2\u4f60\u610f\u601d",
        "\u4e0d\u662f\u90a3\u4e2a\u610f\u601d",
        "\u6211\u521a\u624d",
        "\u62b1\u6b49",
        "\u89e3\u91ca\u4e00\u4e0b",
    ).any { lowered.contains(it) }
}

/**
 * Uses the same lowercase substring test as the clarification check; the two checks are separate,
 * so one text can trigger both.
 */
private fun socialBeliefVisibleTextSuggestsFriction(text: String): Boolean {
    val lowered = text.lowercase(Locale.ROOT)
    return listOf(
        "whatever",
        "forget it",
        "not funny",
        "stop",
        "still bothered",
        "\u7b97\u4e86",
        "\u522b\u8bf4\u4e86",
        "\u4e0d\u597d\u7b11",
        "\u8fd8\u662f\u4ecb\u610f",
        "\u786e\u5b9e\u4e0d\u592a\u8212\u670d",
    ).any { lowered.contains(it) }
}

/**
 * Gives "someone / someone" when the key cannot be split into ids, and "someone" for either id
 * that matches no friend, so the label always has two halves.
 */
private fun socialPerceptionPairName(pairKey: String, friends: List<Friend>): String {
    val pair = socialWorldPairIds(pairKey)
    val firstName = pair?.let { friendName(it.first, friends) } ?: "someone"
    val secondName = pair?.let { friendName(it.second, friends) } ?: "someone"
    return "$firstName / $secondName"
}

/**
 * If several friends share an id, the first in list order wins.
 */
private fun friendName(friendId: String, friends: List<Friend>): String =
    friends.firstOrNull { it.id == friendId }?.name ?: "someone"

/**
 * An id with no matching friend resolves to the steady profile through the null branch of the
 * overload below.
 */
private fun attachmentProfile(friendId: String, friends: List<Friend>): AttachmentBoundaryProfile =
    attachmentProfile(friends.firstOrNull { it.id == friendId })

/**
 * Joins every persona field, with missing optional fields turned into empty strings, into one
 * lowercase text so a keyword can match in any of them.
 */
private fun attachmentProfile(friend: Friend?): AttachmentBoundaryProfile {
    if (friend == null) return steadyAttachmentProfile
    // Match style keywords against everything that describes the friend's persona.
    val text = listOf(
        friend.personality,
        friend.relationship,
        friend.profession,
        friend.prototype.orEmpty(),
        friend.customPrompt.orEmpty(),
        friend.dynamicPersonality.orEmpty(),
        friend.dynamicCustomPrompt.orEmpty(),
        friend.dynamicStoryline.orEmpty(),
    ).joinToString(" ").lowercase(Locale.ROOT)
    // Styles are tested in a fixed priority, so a persona mentioning both "reliable" and "guarded"
    // is classed ActionProof, and Avoidant wins over SlowWarm and DirectCommunicator.
    return when {
        attachmentProfileHasAny(
            text, "action", "proof", "prove", "practical", "reliable", "consistent behavior",
            "\u884c\u52a8", "\u8bc1\u660e", "\u5b9e\u9645", "\u9760\u8c31", "\u53ef\u9760",
        ) -> attachmentProfileForStyle(AttachmentBoundaryStyle.ActionProof)
        attachmentProfileHasAny(
            text, "avoidant", "guarded", "withdraw", "private", "needs space", "need space", "space after",
            "\u56de\u907f", "\u9632\u5907", "\u758f\u79bb", "\u9700\u8981\u7a7a\u95f4", "\u5148\u8eb2\u5f00",
        ) -> attachmentProfileForStyle(AttachmentBoundaryStyle.Avoidant)
        attachmentProfileHasAny(
            text, "slow", "slow-warm", "slow warm", "reserved", "cautious", "takes time",
            "\u6162\u70ed", "\u8c28\u614e", "\u4fdd\u7559", "\u9700\u8981\u65f6\u95f4",
        ) -> attachmentProfileForStyle(AttachmentBoundaryStyle.SlowWarm)
        attachmentProfileHasAny(
            text, "direct", "frank", "clear words", "clear", "straight",
            "\u5766\u7387", "\u76f4\u63a5", "\u6e05\u695a", "\u76f4\u8bf4",
        ) -> attachmentProfileForStyle(AttachmentBoundaryStyle.DirectCommunicator)
        else -> steadyAttachmentProfile
    }
}

/**
 * True when the already lowercased text contains any of the terms as a plain substring.
 */
private fun attachmentProfileHasAny(text: String, vararg terms: String): Boolean =
    terms.any { text.contains(it) }

/*
 * Maps an attachment style to a fixed boundary profile and to numeric social-style defaults, then
 * adjusts a friend's stored profile as scene feedback arrives. evaluateProfileSceneFeedback scans
 * a reply's visible text for keyword signals and, depending on the target's style, may return a
 * ProfileSceneFeedback. updatedSocialStyleProfile folds that feedback into the existing profile,
 * or into a fresh baseline when none exists yet. Profiles are never mutated: every update returns
 * a copy, and each numeric need is clamped to 0..100. The style used to classify text comes from a
 * stored SocialStyleProfile when one is given, otherwise from the friend.
 */
/**
 * Builds the boundary profile with positional arguments, so every branch must keep the
 * constructor's argument order. Steady reuses one shared instance instead of building a new one on
 * each call.
 */
private fun attachmentProfileForStyle(style: AttachmentBoundaryStyle): AttachmentBoundaryProfile {
    return when (style) {
        AttachmentBoundaryStyle.Avoidant -> AttachmentBoundaryProfile(
            AttachmentBoundaryStyle.Avoidant, 10, 12, 10, -9, 1.6, 1.4, -2, -4, false,
            "对方需要空间，修复要轻、慢、少追问。",
            "They need space, so repair should be light, slow, and non-pressing."
        )
        AttachmentBoundaryStyle.ActionProof -> AttachmentBoundaryProfile(
            AttachmentBoundaryStyle.ActionProof, 4, 4, 4, -7, 1.15, 1.1, 6, -100, true,
            "对方更看可见行动和后续兑现，不要靠一句话证明自己。",
            "They need visible action and follow-through more than words; do not try to prove yourself with one line."
        )
        AttachmentBoundaryStyle.SlowWarm -> AttachmentBoundaryProfile(
            AttachmentBoundaryStyle.SlowWarm, 5, 4, 6, -4, 1.35, 1.25, 0, -2, false,
            "对方升温慢，修复要给时间沉淀。",
            "They warm slowly, so repair needs time to settle."
        )
        AttachmentBoundaryStyle.DirectCommunicator -> AttachmentBoundaryProfile(
            AttachmentBoundaryStyle.DirectCommunicator, -2, -2, -2, 6, 0.85, 0.9, -1, 2, false,
            "对方更能接住清楚、负责、不绕弯的修复。",
            "They can take clear, accountable repair without too much circling."
        )
        AttachmentBoundaryStyle.Steady -> steadyAttachmentProfile
    }
}

/**
 * Overloads the one-argument attachmentProfile. A stored social style profile wins over whatever
 * the friend alone would give, so once feedback has rewritten attachmentStyle, classification
 * follows that stored style. friend may be null here and is passed on as is.
 */
private fun attachmentProfile(friend: Friend?, socialStyleProfile: SocialStyleProfile?): AttachmentBoundaryProfile {
    return socialStyleProfile?.let { attachmentProfileForStyle(it.attachmentStyle) }
        ?: attachmentProfile(friend)
}

/**
 * Creates the starting profile with evidenceCount 0 and updatedAtMillis set to nowMillis. All numbers
 * and texts come from the style's defaults and carry no friend name.
 */
fun baselineSocialStyleProfile(
    friend: Friend,
    nowMillis: Long = System.currentTimeMillis()
): SocialStyleProfile {
    val profile = attachmentProfile(friend)
    val defaults = socialStyleProfileDefaults(profile.style)
    return SocialStyleProfile(
        friendId = friend.id,
        attachmentStyle = profile.style,
        repairPreference = defaults.preference,
        publicPressureTolerance = defaults.publicPressureTolerance,
        spaceNeed = defaults.spaceNeed,
        actionProofNeed = defaults.actionProofNeed,
        verbalClarityNeed = defaults.verbalClarityNeed,
        pacingNeed = defaults.pacingNeed,
        evidenceCount = 0,
        updatedAtMillis = nowMillis,
        summaryZh = defaults.summaryZh,
        summaryEn = defaults.summaryEn,
        promptCueZh = defaults.promptCueZh,
        promptCueEn = defaults.promptCueEn
    )
}

/**
 * Per-style starting values on a 0..100 scale. For example, Avoidant starts with high spaceNeed
 * (84) and low publicPressureTolerance (24), while DirectCommunicator mirrors this with
 * verbalClarityNeed 84 and tolerance 68.
 */
private fun socialStyleProfileDefaults(style: AttachmentBoundaryStyle): SocialStyleProfileDefaults {
    return when (style) {
        AttachmentBoundaryStyle.Avoidant -> SocialStyleProfileDefaults(
            preference = SocialRepairPreference.GiveSpace,
            publicPressureTolerance = 24,
            spaceNeed = 84,
            actionProofNeed = 44,
            verbalClarityNeed = 42,
            pacingNeed = 66,
            summaryZh = "被逼近时更容易退开。",
            summaryEn = "Pulls back when pressed.",
            promptCueZh = "修复要轻、慢、少追问。",
            promptCueEn = "Repair lightly, slowly, and without pressing."
        )
        AttachmentBoundaryStyle.ActionProof -> SocialStyleProfileDefaults(
            preference = SocialRepairPreference.ActionProof,
            publicPressureTolerance = 50,
            spaceNeed = 42,
            actionProofNeed = 82,
            verbalClarityNeed = 48,
            pacingNeed = 52,
            summaryZh = "更看后续行动，而不是一句解释。",
            summaryEn = "Needs follow-through more than explanation.",
            promptCueZh = "修复要有可见行动和后续兑现。",
            promptCueEn = "Repair needs visible action and follow-through."
        )
        AttachmentBoundaryStyle.SlowWarm -> SocialStyleProfileDefaults(
            preference = SocialRepairPreference.SteadyPace,
            publicPressureTolerance = 46,
            spaceNeed = 62,
            actionProofNeed = 48,
            verbalClarityNeed = 48,
            pacingNeed = 82,
            summaryZh = "关系变化需要时间沉淀。",
            summaryEn = "Needs relational change to settle over time.",
            promptCueZh = "不要急着升温或求确认。",
            promptCueEn = "Do not rush closeness or ask for confirmation."
        )
        AttachmentBoundaryStyle.DirectCommunicator -> SocialStyleProfileDefaults(
            preference = SocialRepairPreference.ClearWords,
            publicPressureTolerance = 68,
            spaceNeed = 34,
            actionProofNeed = 42,
            verbalClarityNeed = 84,
            pacingNeed = 44,
            summaryZh = "更能接住清楚负责的表达。",
            summaryEn = "Receives clear, accountable wording well.",
            promptCueZh = "修复时简短清楚，不绕弯。",
            promptCueEn = "Repair briefly and clearly without circling."
        )
        AttachmentBoundaryStyle.Steady -> SocialStyleProfileDefaults(
            preference = SocialRepairPreference.SteadyPace,
            publicPressureTolerance = 56,
            spaceNeed = 48,
            actionProofNeed = 48,
            verbalClarityNeed = 52,
            pacingNeed = 54,
            summaryZh = "关系边界稳定，适合克制连续的互动。",
            summaryEn = "Has stable relational boundaries.",
            promptCueZh = "保持连续和克制。",
            promptCueEn = "Keep continuity and restraint."
        )
    }
}

/**
 * Returns null only when both existing and feedback are null. Each piece of feedback counts as one
 * more item of evidence, Neutral included.
 */
private fun updatedSocialStyleProfile(
    existing: SocialStyleProfile?,
    friend: Friend,
    feedback: ProfileSceneFeedback?,
    nowMillis: Long
): SocialStyleProfile? {
    // Without feedback the stored profile comes back unchanged, with no copy, no new timestamp and
    // no evidence increment.
    val currentFeedback = feedback ?: return existing
    val baseline = existing ?: baselineSocialStyleProfile(friend, nowMillis)
    val evidenceCount = baseline.evidenceCount + 1
    // The style is overwritten with the feedback's target style, but the numeric needs carry over
    // from the previous profile. They are not reset to the new style's defaults.
    var next = baseline.copy(
        attachmentStyle = currentFeedback.targetStyle,
        evidenceCount = evidenceCount,
        updatedAtMillis = nowMillis
    )
    when (currentFeedback.kind) {
        ProfileSceneFeedbackKind.AvoidantWasPressed -> {
            // The adjustments compound across repeated feedback and clamp at the bounds. From the
            // Avoidant baseline, tolerance goes 24 to 14 to 4 to 0, because 4 - 10 = -6 is
            // clamped. Over the same steps spaceNeed goes 84 to 92 to 100, where it stays.
            next = next.copy(
                repairPreference = SocialRepairPreference.GiveSpace,
                publicPressureTolerance = (next.publicPressureTolerance - 10).coerceIn(0, 100),
                spaceNeed = (next.spaceNeed + 8).coerceIn(0, 100),
                summaryZh = "${friend.name} 被公开追问时更容易退开。",
                summaryEn = "${friend.name} tends to pull back when pressed in public.",
                promptCueZh = "给 ${friend.name} 留空间，不要公开追问或催答。",
                promptCueEn = "Give ${friend.name} space; do not press for an answer in public."
            )
        }
        ProfileSceneFeedbackKind.ActionProofNeedsVisibleAction -> {
            // Lowers public-pressure tolerance by 4 and raises the action-proof need by 8, both
            // clamped to 0..100.
            next = next.copy(
                repairPreference = SocialRepairPreference.ActionProof,
                publicPressureTolerance = (next.publicPressureTolerance - 4).coerceIn(0, 100),
                actionProofNeed = (next.actionProofNeed + 8).coerceIn(0, 100),
                summaryZh = "${friend.name} 更看可见行动，单纯解释会让修复压力变大。",
                summaryEn = "${friend.name} trusts visible action more than explanation-only repair.",
                promptCueZh = "给 ${friend.name} 的修复要有可见行动和后续兑现。",
                promptCueEn = "Repair with ${friend.name} needs visible action and follow-through."
            )
        }
        ProfileSceneFeedbackKind.DirectRepairWasClear -> {
            // Unlike the other kinds, this one raises public-pressure tolerance (+3), alongside
            // the verbal clarity need (+8).
            next = next.copy(
                repairPreference = SocialRepairPreference.ClearWords,
                publicPressureTolerance = (next.publicPressureTolerance + 3).coerceIn(0, 100),
                verbalClarityNeed = (next.verbalClarityNeed + 8).coerceIn(0, 100),
                summaryZh = "${friend.name} 更能接住清楚负责的修复。",
                summaryEn = "${friend.name} responds better to clear, accountable repair.",
                promptCueZh = "和 ${friend.name} 修复时简短、清楚、负责。",
                promptCueEn = "Repair with ${friend.name} briefly, clearly, and accountably."
            )
        }
        ProfileSceneFeedbackKind.Aligned -> {
            next = alignedSocialStyleProfile(next, friend, currentFeedback)
        }
        // Neutral still updates style, evidenceCount and updatedAtMillis through the copy above. Only
        // the needs and texts stay unchanged.
        ProfileSceneFeedbackKind.Neutral -> Unit
    }
    return next
}

/**
 * Nudges only the need that matches the target style, and by smaller amounts (+3 or +4) than the
 * corrective kinds. It leaves publicPressureTolerance untouched.
 */
private fun alignedSocialStyleProfile(
    profile: SocialStyleProfile,
    friend: Friend,
    feedback: ProfileSceneFeedback
): SocialStyleProfile {
    return when (feedback.targetStyle) {
        AttachmentBoundaryStyle.Avoidant -> profile.copy(
            repairPreference = SocialRepairPreference.GiveSpace,
            spaceNeed = (profile.spaceNeed + 3).coerceIn(0, 100),
            summaryZh = "${friend.name} 会把被留出空间理解成克制的善意。",
            summaryEn = "${friend.name} reads being given space as restrained care.",
            promptCueZh = "轻一点，给空间，让对方自己接。",
            promptCueEn = "Stay light, give space, and let them choose whether to respond."
        )
        AttachmentBoundaryStyle.ActionProof -> profile.copy(
            repairPreference = SocialRepairPreference.ActionProof,
            actionProofNeed = (profile.actionProofNeed + 4).coerceIn(0, 100),
            summaryZh = "${friend.name} 会把稳定行动当作新的信任证据。",
            summaryEn = "${friend.name} treats steady action as new trust evidence.",
            promptCueZh = "继续用可见行动和后续兑现累积信任。",
            promptCueEn = "Keep building trust through visible action and follow-through."
        )
        AttachmentBoundaryStyle.SlowWarm -> profile.copy(
            repairPreference = SocialRepairPreference.SteadyPace,
            pacingNeed = (profile.pacingNeed + 4).coerceIn(0, 100),
            summaryZh = "${friend.name} 需要关系变化慢慢沉淀。",
            summaryEn = "${friend.name} needs relational shifts to settle slowly.",
            promptCueZh = "给这段关系一点时间沉淀。",
            promptCueEn = "Let the relationship settle over time."
        )
        AttachmentBoundaryStyle.DirectCommunicator -> profile.copy(
            repairPreference = SocialRepairPreference.ClearWords,
            verbalClarityNeed = (profile.verbalClarityNeed + 4).coerceIn(0, 100),
            summaryZh = "${friend.name} 倾向于接住清楚的表达。",
            summaryEn = "${friend.name} tends to receive clear wording well.",
            promptCueZh = "简短清楚，不绕弯。",
            promptCueEn = "Be brief and clear; do not circle around it."
        )
        // A Steady target returns the profile as passed in, so the update changes only the style,
        // evidence count and timestamp.
        AttachmentBoundaryStyle.Steady -> profile
    }
}

/**
 * Returns null when the text triggers no rule for the target's style. updatedSocialStyleProfile
 * treats that null as no change. salience is only ever raised to a per-rule floor, never lowered.
 */
private fun evaluateProfileSceneFeedback(
    candidate: SocialWorldCandidate,
    responderId: String,
    targetId: String,
    visibleText: String,
    eventType: SocialGraphEventType,
    salience: Int,
    socialStyleProfile: SocialStyleProfile?,
    friends: List<Friend>
): ProfileSceneFeedback? {
    // A participant responding to themselves yields no feedback.
    if (responderId == targetId) return null
    // The target may be absent from friends. In that case the style depends only on
    // socialStyleProfile or on the one-argument fallback called with null.
    val friend = friends.firstOrNull { it.id == targetId }
    val profile = attachmentProfile(friend, socialStyleProfile)
    // This English fallback is also interpolated into the Chinese summaries.
    val name = friend?.name ?: "the other person"
    // Locale.ROOT keeps lowercasing independent of the device locale. The keyword lists are
    // already lowercase so that they match this lowered text. Chinese characters pass through
    // unchanged.
    val text = visibleText.lowercase(Locale.ROOT)
    // Five independent keyword signals are computed for every style, even though each style reads
    // only some of them. The lists overlap: "sorry", "my bad" and "i meant" count both as
    // explained and as plainSpeech, and "说清楚" counts both as pressed and as plainSpeech.
    val repaired = socialWorldContainsAny(
        text,
        listOf(
            "already", "handled", "fixed", "moved", "saved", "booked", "covered", "sent", "checked",
            "picked up", "took care", "i will", "i'll", "i can take", "done",
            "已经", "处理", "改好", "订好", "留了", "做完", "补上", "帮你", "我来", "不用你"
        )
    )
    val explained = socialWorldContainsAny(
        text,
        listOf(
            "sorry", "my bad", "apologize", "i meant", "i didn't mean",
            "i can explain", "explain", "抱歉", "对不起", "不好意思",
            "解释", "我的意思", "不是那个意思"
        )
    )
    val pressed = socialWorldContainsAny(
        text,
        listOf(
            "answer me", "tell me now", "right now", "don't ignore", "dont ignore", "why won't you",
            "say something", "stop avoiding", "need you to reply",
            "现在说", "马上说", "必须回复", "别躲", "你别不回", "说清楚"
        )
    )
    val gaveSpace = socialWorldContainsAny(
        text,
        listOf(
            "no need to answer", "take your time", "when you're ready", "no rush", "give you space",
            "不用回", "不用现在回", "慢慢来", "不急", "给你空间"
        )
    )
    // Because "说清楚" is also a pressing phrase, the same text can count as plain speech for a
    // DirectCommunicator and as pressing for an Avoidant target.
    val plainSpeech = socialWorldContainsAny(
        text,
        listOf(
            "to be clear", "what i meant", "my bad", "sorry", "i should have",
            "clear", "responsible", "i meant",
            "直说", "说清楚", "我的意思是", "抱歉", "我刚才", "负责"
        )
    )
    // Only one branch runs. Each returns on its first matching rule, and anything unmatched falls
    // through to the final null.
    when (profile.style) {
        AttachmentBoundaryStyle.Avoidant -> when {
            // Pressing is checked before giving space, so text that does both still counts as
            // friction. The event surfaces as Friction whatever the original event type was.
            // Salience gets a floor: an input of 60 becomes 84, while 90 stays 90.
            pressed -> return ProfileSceneFeedback(
                kind = ProfileSceneFeedbackKind.AvoidantWasPressed,
                targetStyle = profile.style,
                score = maxOf(84, salience),
                effectiveEventType = SocialGraphEventType.Friction,
                shouldRewardRepair = false,
                shouldIncreaseDebt = true,
                summaryZh = "$name 需要空间，被公开追问会更想退开。",
                summaryEn = "$name needs space, so being pressed in public makes them more likely to pull back."
            )
            // Giving space counts only when the event itself was Support or Agreement. That event
            // type is passed through unchanged.
            gaveSpace && (eventType == SocialGraphEventType.Support || eventType == SocialGraphEventType.Agreement) -> {
                return ProfileSceneFeedback(
                    kind = ProfileSceneFeedbackKind.Aligned,
                    targetStyle = profile.style,
                    score = maxOf(74, salience),
                    effectiveEventType = eventType,
                    shouldRewardRepair = true,
                    shouldIncreaseDebt = false,
                    summaryZh = "$name 更可能把留出空间理解成克制的善意。",
                    summaryEn = "$name is likely to read the space as restrained care."
                )
            }
        }
        AttachmentBoundaryStyle.ActionProof -> when {
            // Follow-through words are checked before apology words. So "sorry, already fixed it"
            // is read as Aligned and surfaced as Support.
            repaired -> return ProfileSceneFeedback(
                kind = ProfileSceneFeedbackKind.Aligned,
                targetStyle = profile.style,
                score = maxOf(78, salience),
                effectiveEventType = SocialGraphEventType.Support,
                shouldRewardRepair = true,
                shouldIncreaseDebt = false,
                summaryZh = "$name 更可能把这次互动理解成有实际跟进，而不是只听解释。",
                summaryEn = "$name is likely to read this as visible follow-through rather than only an explanation."
            )
            // Any RepairAttempt candidate without follow-through words lands here, even when it
            // contains no apology words. It is surfaced as Friction with repair debt required.
            explained || candidate.kind == SocialWorldCandidateKind.RepairAttempt -> {
                return ProfileSceneFeedback(
                    kind = ProfileSceneFeedbackKind.ActionProofNeedsVisibleAction,
                    targetStyle = profile.style,
                    score = maxOf(82, salience),
                    effectiveEventType = SocialGraphEventType.Friction,
                    shouldRewardRepair = false,
                    shouldIncreaseDebt = true,
                    summaryZh = "$name 更需要看到行动；只有解释或道歉会让修复债更重。",
                    summaryEn = "$name needs visible action; explanation or apology alone makes the repair debt heavier."
                )
            }
        }
        // Needs both plain-speech words and a Support or Agreement event. Pressing words are not
        // checked for this style.
        AttachmentBoundaryStyle.DirectCommunicator -> {
            if (
                plainSpeech &&
                (eventType == SocialGraphEventType.Support || eventType == SocialGraphEventType.Agreement)
            ) {
                return ProfileSceneFeedback(
                    kind = ProfileSceneFeedbackKind.DirectRepairWasClear,
                    targetStyle = profile.style,
                    score = maxOf(76, salience),
                    effectiveEventType = SocialGraphEventType.Support,
                    shouldRewardRepair = true,
                    shouldIncreaseDebt = false,
                    summaryZh = "$name 更能接住清楚、负责、不绕弯的修复。",
                    summaryEn = "$name can receive a clear, accountable repair without too much circling."
                )
            }
        }
        // These styles never yield feedback from text here, so their stored profiles change only
        // through feedback produced elsewhere.
        AttachmentBoundaryStyle.SlowWarm,
        AttachmentBoundaryStyle.Steady -> Unit
    }
    return null
}

/**
 * True when the already lowercased text contains any of the terms as a plain substring.
 */
private fun socialWorldContainsAny(text: String, terms: List<String>): Boolean =
    terms.any { text.contains(it) }

/*
 * Turns per-pair relationship episodes into memory fragments and narratives, and tracks cooldowns
 * for resolved misunderstandings. consolidateSocialMemory drives the work. For each pair it builds
 * one fragment from the newest six episodes, picks a dominant event type and visibility, then
 * rebuilds that pair's narrative. Next, resolved misunderstandings refresh their cooldown entries.
 * Finally, fragments are trimmed to the newest 80, and narratives left with no retained fragment
 * are dropped. The cadence helpers convert tuning-profile hours to milliseconds.
 */
/**
 * Returns false when socialWorldPairIds gives null for the key; otherwise true if friendId is
 * either member of the pair.
 */
private fun socialPairContains(pairKey: String, friendId: String): Boolean {
    val ids = socialWorldPairIds(pairKey) ?: return false
    return ids.first == friendId || ids.second == friendId
}

/**
 * Hours from the profile become milliseconds, so 6 hours gives 21,600,000.
 */
private fun globalCandidateCooldownMillis(
    profile: SocialCadenceTuningProfile
): Long = TimeUnit.HOURS.toMillis(profile.normalizedGlobalCandidateCooldownHours.toLong())

private fun pairCandidateCooldownMillis(
    profile: SocialCadenceTuningProfile
): Long = TimeUnit.HOURS.toMillis(profile.normalizedPairCandidateCooldownHours.toLong())

private fun repairCooldownMillis(
    profile: SocialCadenceTuningProfile
): Long = TimeUnit.HOURS.toMillis(profile.normalizedRepairCooldownHours.toLong())

fun consolidateSocialMemory(
    episodes: Map<String, List<RelationshipEpisode>>,
    misunderstandings: Map<String, SocialWorldMisunderstanding>,
    existingFragments: List<RelationshipMemoryFragment>,
    existingNarratives: Map<String, SocialRelationshipNarrative>,
    existingCooldowns: Map<String, SocialMisunderstandingCooldown>,
    nowMillis: Long = System.currentTimeMillis()
): SocialMemoryConsolidationResult {
    // Works on mutable copies, so the caller's collections are never modified.
    val fragments = existingFragments.toMutableList()
    val narratives = existingNarratives.toMutableMap()
    // Keep cooldowns that are still running or were resolved within the last two weeks.
    val cooldowns = existingCooldowns
        .filterValues { cooldown ->
            cooldown.cooldownUntilMillis > nowMillis ||
                cooldown.resolvedAtMillis + TimeUnit.DAYS.toMillis(14) > nowMillis
        }
        .toMutableMap()

    episodes.forEach { (pairKey, pairEpisodes) ->
        val orderedEpisodes = pairEpisodes
            .filter { it.pairKey == pairKey }
            .sortedBy { it.createdAt }
        if (orderedEpisodes.isEmpty()) return@forEach

        // A fragment covers at most the six most recent episodes.
        val fragmentEpisodes = orderedEpisodes.takeLast(6)
        val sourceEpisodeIds = fragmentEpisodes.map { it.id }
        // The match uses set equality, so the same window of episodes keeps its fragment id and is
        // replaced in place, whatever the episode order.
        val existingFragmentIndex = fragments.indexOfFirst {
            it.pairKey == pairKey && it.sourceEpisodeIds.toSet() == sourceEpisodeIds.toSet()
        }
        val eventType = socialMemoryDominantEventType(fragmentEpisodes)
        val visibility = socialMemoryDominantVisibility(fragmentEpisodes)
        // Integer average clamped to 20..100. For example, saliences 10, 30 and 50 give 90/3 = 30,
        // while 10 and 10 average 10 and are raised to 20.
        val salience = fragmentEpisodes.sumOf { it.salience }
            .div(fragmentEpisodes.size.coerceAtLeast(1))
            .coerceIn(20, 100)
        val (summary, summaryEnglish) = socialMemoryFragmentSummary(eventType)
        val fragment = RelationshipMemoryFragment(
            id = existingFragmentIndex.takeIf { it >= 0 }?.let { fragments[it].id }
                ?: UUID.randomUUID().toString(),
            pairKey = pairKey,
            dominantEventType = eventType,
            sourceEpisodeIds = sourceEpisodeIds,
            visibility = visibility,
            salience = salience,
            startedAtMillis = fragmentEpisodes.first().createdAt,
            endedAtMillis = fragmentEpisodes.last().createdAt,
            summaryZh = summary,
            summaryEn = summaryEnglish
        )
        if (existingFragmentIndex >= 0) {
            fragments[existingFragmentIndex] = fragment
        } else {
            fragments += fragment
        }

        // The narrative sees every fragment for the pair, including those from earlier windows,
        // and all ordered episodes, not only the last six.
        val pairFragments = fragments.filter { it.pairKey == pairKey }
        val pairMisunderstandings = misunderstandings.values.filter { it.pairKey == pairKey }
        narratives[pairKey] = socialMemoryNarrative(
            pairKey = pairKey,
            fragments = pairFragments,
            episodes = orderedEpisodes,
            misunderstandings = pairMisunderstandings,
            existing = narratives[pairKey],
            nowMillis = nowMillis
        )
    }

    // Only resolved misunderstandings that carry a resolution time start a cooldown.
    misunderstandings.values
        .filter { it.status == SocialWorldMisunderstandingStatus.Resolved && it.resolvedAtMillis != null }
        .forEach { misunderstanding ->
            val resolvedAt = misunderstanding.resolvedAtMillis ?: return@forEach
            val key = misunderstanding.key
            val existing = cooldowns[key]
            // Skipping an already recorded resolution time means each distinct resolution adds
            // exactly one to repairCount.
            if (existing?.resolvedAtMillis == resolvedAt) return@forEach
            // The count carries over from the existing entry. An entry pruned by the two-week
            // filter above restarts the count at one.
            cooldowns[key] = SocialMisunderstandingCooldown(
                pairKey = misunderstanding.pairKey,
                reason = misunderstanding.reason,
                resolvedAtMillis = resolvedAt,
                cooldownUntilMillis = resolvedAt + socialMemoryMisunderstandingCooldownMillis,
                repairCount = (existing?.repairCount ?: 0) + 1,
                lastOutcome = "resolved"
            )
        }

    // Sorted by newest end time, with higher salience breaking ties, and capped at 80 fragments
    // across all pairs.
    val retainedFragments = fragments
        .sortedWith(compareByDescending<RelationshipMemoryFragment> { it.endedAtMillis }.thenByDescending { it.salience })
        .take(socialMemoryMaxFragments)
    val retainedFragmentIds = retainedFragments.map { it.id }.toSet()
    // Cooldowns are returned in full; only narratives need a retained source fragment.
    return SocialMemoryConsolidationResult(
        fragments = retainedFragments,
        narratives = narratives.filterValues { narrative -> narrative.sourceFragmentIds.any { it in retainedFragmentIds } },
        cooldowns = cooldowns
    )
}

private fun socialMemoryDominantEventType(episodes: List<RelationshipEpisode>): SocialGraphEventType {
    // Each episode adds at least 1, so zero-salience episodes still count. Two Banter episodes at
    // salience 0 score 2.
    val scores = episodes.groupBy { it.eventType }
        .mapValues { (_, values) -> values.sumOf { it.salience.coerceAtLeast(1) } }
    // Ties on score are broken by event priority.
    return SocialGraphEventType.values()
        .maxWithOrNull(
            compareBy<SocialGraphEventType> { scores.getOrDefault(it, 0) }
                .thenBy { socialMemoryEventPriority(it) }
        )
        ?: SocialGraphEventType.Agreement
}

private fun socialMemoryDominantVisibility(episodes: List<RelationshipEpisode>): RelationshipVisibility {
    val order = listOf(
        RelationshipVisibility.GroupRoom,
        RelationshipVisibility.MomentAudience,
        RelationshipVisibility.UserVisible,
        RelationshipVisibility.PrivateDyad,
        RelationshipVisibility.InferredOffscreen
    )
    // The first visibility in this list that any episode uses wins, so one GroupRoom episode
    // outweighs everything else. Visibilities outside the list fall back to the first episode's,
    // and an empty list gives InferredOffscreen.
    return order.firstOrNull { visibility -> episodes.any { it.visibility == visibility } }
        ?: episodes.firstOrNull()?.visibility
        ?: RelationshipVisibility.InferredOffscreen
}

private fun socialMemoryNarrative(
    pairKey: String,
    fragments: List<RelationshipMemoryFragment>,
    episodes: List<RelationshipEpisode>,
    misunderstandings: List<SocialWorldMisunderstanding>,
    existing: SocialRelationshipNarrative?,
    nowMillis: Long
): SocialRelationshipNarrative {
    // Ambiguity counts toward warmth alongside Banter.
    val support = episodes.count {
        it.eventType == SocialGraphEventType.Support || it.eventType == SocialGraphEventType.Agreement
    }
    val friction = episodes.count {
        it.eventType == SocialGraphEventType.Friction || it.eventType == SocialGraphEventType.Rivalry
    }
    val warmth = episodes.count { it.eventType == SocialGraphEventType.Banter || it.eventType == SocialGraphEventType.Ambiguity }
    // repairCount never drops below the previous narrative's value.
    val repairCount = maxOf(
        existing?.repairCount ?: 0,
        misunderstandings.count { it.status == SocialWorldMisunderstandingStatus.Resolved }
    )
    // Branch order decides ties. With support 2, friction 2 and no repairs, Strained fails because
    // friction is not greater than support, so the result is Warming. Any repair plus any friction
    // gives Repairing, whatever the support.
    val posture = when {
        repairCount > 0 && friction > 0 -> SocialRelationshipPosture.Repairing
        friction > support && friction >= warmth -> SocialRelationshipPosture.Strained
        support > 0 && support >= friction -> SocialRelationshipPosture.Warming
        warmth > 0 -> SocialRelationshipPosture.Playful
        else -> SocialRelationshipPosture.Stable
    }
    val (summary, summaryEnglish) = socialMemoryNarrativeSummary(posture)
    return SocialRelationshipNarrative(
        pairKey = pairKey,
        posture = posture,
        summaryZh = summary,
        summaryEn = summaryEnglish,
        sourceFragmentIds = fragments.map { it.id },
        supportCount = support,
        frictionCount = friction,
        repairCount = repairCount,
        lastUpdatedAtMillis = nowMillis
    )
}

/**
 * The when is exhaustive over the six event types, so a new type needs its own branch. Each branch
 * returns a Chinese summary paired with an English one.
 */
private fun socialMemoryFragmentSummary(eventType: SocialGraphEventType): Pair<String, String> {
    return when (eventType) {
        SocialGraphEventType.Agreement -> "最近几次顺着彼此的话接住了关系。" to "Recent agreement gave this shared history a steadier rhythm."
        SocialGraphEventType.Support -> "最近几次互相支持让这段关系更稳。" to "Recent support made this shared history feel warmer."
        SocialGraphEventType.Banter -> "最近的玩笑让关系带着轻微的熟络感。" to "Recent banter made this shared history feel more familiar."
        SocialGraphEventType.Friction -> "最近的摩擦留下了一点需要消化的余波。" to "Recent friction left this shared history with some residue."
        SocialGraphEventType.Rivalry -> "最近的较劲让这段关系多了一点位置感。" to "Recent rivalry gave this shared history a sharper edge."
        SocialGraphEventType.Ambiguity -> "最近的暧昧信号让这段关系更有未定感。" to "Recent ambiguity made this shared history feel less settled."
    }
}

/*
 * Pure state-transition helpers for a simulated social world: each function takes maps or state
 * objects plus a clock value and returns updated copies instead of mutating its inputs.
 * Relationship arcs are reconciled against current narratives and misunderstanding cooldowns.
 * Memory cues for one pair are picked for a viewer by salience after visibility checks. A user's
 * relationship axes are nudged by one event and reclassified into a posture, and friends' mind
 * states absorb a batch of episodes in chronological order. Every function accepts nowMillis, so a
 * caller can pass one shared timestamp for a consistent tick.
 */
/**
 * Returns a (Chinese, English) summary pair for each posture; the when is exhaustive, so a new
 * posture value needs a branch here.
 */
private fun socialMemoryNarrativeSummary(posture: SocialRelationshipPosture): Pair<String, String> {
    return when (posture) {
        SocialRelationshipPosture.Warming -> "这段关系最近因为支持和接住彼此而变暖。" to "Their relationship is warming through visible support and small acts of alignment."
        SocialRelationshipPosture.Repairing -> "这段关系正在从小误会里慢慢修复。" to "Their relationship is repairing after a small misunderstanding, with support starting to matter again."
        SocialRelationshipPosture.Strained -> "这段关系里还有一点紧绷，需要时间降温。" to "Their relationship is strained and needs time before another conflict beat."
        SocialRelationshipPosture.Playful -> "这段关系最近更像轻微试探和玩笑。" to "Their relationship is playful, carried by teasing and ambiguous timing."
        SocialRelationshipPosture.Stable -> "这段关系暂时保持稳定，没有明显转折。" to "Their relationship is stable, with no strong recent turn."
    }
}

/**
 * Higher numbers mean higher priority: support outranks the conflict events, and ambiguity ranks
 * last.
 */
private fun socialMemoryEventPriority(eventType: SocialGraphEventType): Int {
    return when (eventType) {
        SocialGraphEventType.Agreement -> 3
        SocialGraphEventType.Banter -> 2
        SocialGraphEventType.Support -> 6
        SocialGraphEventType.Friction -> 5
        SocialGraphEventType.Rivalry -> 4
        SocialGraphEventType.Ambiguity -> 1
    }
}

/**
 * Returns the whole arc map after one reconciliation pass. The relationshipArc* helpers supply
 * phase, goal and default budget, while this function handles retention, creation, budget refills
 * and penalty decay.
 */
fun advanceRelationshipArcs(
    arcs: Map<String, SocialRelationshipArc>,
    narratives: Map<String, SocialRelationshipNarrative>,
    cooldowns: Map<String, SocialMisunderstandingCooldown>,
    nowMillis: Long = System.currentTimeMillis()
): Map<String, SocialRelationshipArc> {
    // Arcs idle for more than 21 days are dropped unless their pair still has a narrative.
    val retained = arcs.filterValues { arc ->
        nowMillis - arc.updatedAtMillis <= TimeUnit.DAYS.toMillis(21) || narratives.containsKey(arc.pairKey)
    }.toMutableMap()
    // A pair with a narrative but no arc may get a fresh arc, and a pair with both has its arc
    // reconciled. Arcs whose pair has no narrative pass through as retained above.
    narratives.values.forEach { narrative ->
        val proposed = relationshipArcPhase(narrative, cooldowns, nowMillis)
        val existing = retained[narrative.pairKey]
        if (existing == null) {
            val initialGoal = relationshipArcGoal(proposed)
            // A new arc is only opened for a non-stable phase.
            if (proposed != SocialRelationshipArcPhase.Stable) {
                // Start, update and next-eligible times all begin at now, so the new arc is
                // immediately eligible, with no penalty and no candidate history.
                retained[narrative.pairKey] = SocialRelationshipArc(
                    pairKey = narrative.pairKey,
                    phase = proposed,
                    phaseGoalZh = initialGoal.first,
                    phaseGoalEn = initialGoal.second,
                    budgetRemaining = relationshipArcDefaultBudget(proposed),
                    repetitionPenalty = 0,
                    recentCandidateKinds = emptyList(),
                    startedAtMillis = nowMillis,
                    updatedAtMillis = nowMillis,
                    nextEligibleAtMillis = nowMillis
                )
            }
            return@forEach
        }
        // The proposed phase is not adopted directly; reconciliation against the existing arc
        // decides the phase actually used.
        val phase = relationshipArcReconciledPhase(existing, proposed, nowMillis)
        val goal = relationshipArcGoal(phase)
        val phaseChanged = existing.phase != phase
        // Budget resets on a phase change. It also refills when it was spent, its eligibility time
        // has passed and the arc was last touched at least 20 hours ago. Otherwise it carries
        // over, and the result is clamped to 0..3 below.
        val budget = when {
            phaseChanged -> relationshipArcDefaultBudget(phase)
            existing.budgetRemaining == 0 && existing.nextEligibleAtMillis <= nowMillis && nowMillis - existing.updatedAtMillis >= TimeUnit.HOURS.toMillis(20) -> relationshipArcDefaultBudget(phase)
            else -> existing.budgetRemaining
        }
        // Penalty decays by 10 only when at least a day has passed since the last update, with a
        // floor of 0, so 25 becomes 15. updatedAtMillis moves to now below only when this pass
        // changes the phase, budget or penalty, so a second call within the same day does not
        // decay it again, and passes that change nothing do not hold the refill and decay back.
        val repetitionPenalty = if (nowMillis - existing.updatedAtMillis >= TimeUnit.DAYS.toMillis(1)) {
            (existing.repetitionPenalty - 10).coerceAtLeast(0)
        } else existing.repetitionPenalty
        val changed = phaseChanged || budget != existing.budgetRemaining || repetitionPenalty != existing.repetitionPenalty
        // Goals are rewritten on a phase change or when blank, candidate history keeps only its
        // last four kinds, and start and next-eligible times reset only on a phase change.
        retained[narrative.pairKey] = existing.copy(
            phase = phase,
            phaseGoalZh = if (phaseChanged || existing.phaseGoalZh.isBlank()) goal.first else existing.phaseGoalZh,
            phaseGoalEn = if (phaseChanged || existing.phaseGoalEn.isBlank()) goal.second else existing.phaseGoalEn,
            budgetRemaining = budget.coerceIn(0, 3),
            repetitionPenalty = repetitionPenalty.coerceIn(0, 100),
            recentCandidateKinds = existing.recentCandidateKinds.takeLast(4),
            startedAtMillis = if (phaseChanged) nowMillis else existing.startedAtMillis,
            updatedAtMillis = if (changed) nowMillis else existing.updatedAtMillis,
            nextEligibleAtMillis = if (phaseChanged) nowMillis else existing.nextEligibleAtMillis
        )
    }
    return retained
}

/**
 * Returns up to limit cues about one pair: the pair's visible fragments, then a narrative cue if a
 * slot is still open.
 */
fun socialMemoryRetrievalCues(
    viewerId: String,
    pairKey: String,
    fragments: List<RelationshipMemoryFragment>,
    narratives: Map<String, SocialRelationshipNarrative>,
    surface: SocialWorldSurface,
    nowMillis: Long = System.currentTimeMillis(),
    limit: Int = 4
): List<SocialMemoryCue> {
    // Ties on salience go to the fragment that ended most recently. For example, two fragments at
    // salience 70 ending at times 5 and 9 put the one ending at 9 first.
    val direct = fragments
        .asSequence()
        .filter { fragment -> fragment.pairKey == pairKey }
        .filter { fragment -> socialMemoryVisible(fragment.visibility, viewerId, pairKey, surface) }
        .sortedWith(
            compareByDescending<RelationshipMemoryFragment> { fragment -> fragment.salience }
                .thenByDescending { fragment -> fragment.endedAtMillis }
        )
        .take(limit)
        .map { fragment ->
            SocialMemoryCue(
                pairKey = fragment.pairKey,
                sourceId = fragment.id,
                visibility = fragment.visibility,
                salience = fragment.salience,
                summaryZh = fragment.summaryZh,
                summaryEn = fragment.summaryEn,
                createdAtMillis = fragment.endedAtMillis
            )
        }
        .toList()
    // A full list skips the narrative, so the narrative cue can only ever fill the last open slot.
    if (direct.size >= limit) return direct
    val narrative = narratives[pairKey] ?: return direct
    // The narrative cue is treated as group-room visibility, so it is added only in group chat or
    // for a viewer who is one of the pair.
    if (!socialMemoryVisible(RelationshipVisibility.GroupRoom, viewerId, pairKey, surface)) return direct
    // The narrative cue has a fixed salience of 52 and uses the first source fragment id, or an
    // empty id when there is none.
    return (
        direct + SocialMemoryCue(
            pairKey = pairKey,
            sourceId = narrative.sourceFragmentIds.firstOrNull().orEmpty(),
            visibility = RelationshipVisibility.GroupRoom,
            salience = 52,
            summaryZh = narrative.summaryZh,
            summaryEn = narrative.summaryEn,
            createdAtMillis = narrative.lastUpdatedAtMillis
        )
    ).take(limit)
}

/**
 * If socialWorldPairIds returns null, the viewer counts as not involved. Private and offscreen
 * items are then hidden, while audience and user-visible items still show.
 */
private fun socialMemoryVisible(
    visibility: RelationshipVisibility,
    viewerId: String,
    pairKey: String,
    surface: SocialWorldSurface
): Boolean {
    val ids = socialWorldPairIds(pairKey)
    val involved = ids != null && (viewerId == ids.first || viewerId == ids.second)
    return when (visibility) {
        RelationshipVisibility.PrivateDyad -> involved
        RelationshipVisibility.GroupRoom -> surface == SocialWorldSurface.GroupChat || involved
        RelationshipVisibility.MomentAudience -> true
        RelationshipVisibility.UserVisible -> true
        RelationshipVisibility.InferredOffscreen -> involved
    }
}

/**
 * Builds a default baseline when there is no existing state, applies one event to its axes, then
 * rederives the posture and both summaries.
 */
fun updateUserAIRelationshipState(
    existing: UserAIRelationshipState?,
    friend: Friend,
    eventType: SocialGraphEventType,
    salience: Int,
    nowMillis: Long = System.currentTimeMillis()
): UserAIRelationshipState {
    val baseline = existing ?: UserAIRelationshipState(
        friendId = friend.id,
        axes = SocialRelationAxes(50, 50, 50, 20, 10, 10),
        posture = SocialRelationshipPosture.Stable,
        summaryZh = "${friend.name} 和用户的关系刚进入统一社交状态。",
        summaryEn = "${friend.name}'s bond with the user is now tracked in the shared social system.",
        updatedAtMillis = nowMillis
    )
    // Delta rises with salience in steps of 32 and is clamped to 1..3: salience 20 gives 1, 70
    // gives 2, and 200 gives 3.
    val delta = (salience / 32).coerceIn(1, 3)
    // Support and agreement raise trust and warmth twice as fast as familiarity. Conflict events
    // triple tension, and rivalry adds twice as much to the rivalry axis as friction does. Only
    // ambiguity raises attraction.
    val next = when (eventType) {
        SocialGraphEventType.Support, SocialGraphEventType.Agreement -> baseline.axes.copy(
            familiarity = clampedPercent(baseline.axes.familiarity + delta),
            trust = clampedPercent(baseline.axes.trust + delta * 2),
            warmth = clampedPercent(baseline.axes.warmth + delta * 2),
            tension = clampedPercent(baseline.axes.tension - delta)
        )
        SocialGraphEventType.Friction, SocialGraphEventType.Rivalry -> baseline.axes.copy(
            tension = clampedPercent(baseline.axes.tension + delta * 3),
            trust = clampedPercent(baseline.axes.trust - delta),
            rivalry = clampedPercent(baseline.axes.rivalry + if (eventType == SocialGraphEventType.Rivalry) delta * 2 else delta)
        )
        SocialGraphEventType.Banter, SocialGraphEventType.Ambiguity -> baseline.axes.copy(
            attraction = clampedPercent(baseline.axes.attraction + if (eventType == SocialGraphEventType.Ambiguity) delta else 0),
            familiarity = clampedPercent(baseline.axes.familiarity + delta * 2),
            warmth = clampedPercent(baseline.axes.warmth + delta)
        )
    }
    // Posture comes from the new axes alone, so the earlier posture has no effect; the summaries
    // embed the enum's string form.
    val posture = socialUserPosture(next)
    // Recent event history is capped at the last eight types.
    return baseline.copy(
        axes = next,
        posture = posture,
        recentEventTypes = (baseline.recentEventTypes + eventType).takeLast(8),
        summaryZh = "${friend.name} 和用户当前呈现 $posture 姿态。",
        summaryEn = "${friend.name}'s current posture with the user is $posture.",
        updatedAtMillis = nowMillis
    )
}

/**
 * Checks run in order, so strain wins over warming: tension 65 with trust and warmth at 70 is
 * still Strained. This function never yields Repairing.
 */
private fun socialUserPosture(axes: SocialRelationAxes): SocialRelationshipPosture {
    return when {
        axes.tension >= 62 || axes.rivalry >= 58 -> SocialRelationshipPosture.Strained
        axes.trust >= 62 && axes.warmth >= 62 -> SocialRelationshipPosture.Warming
        axes.familiarity >= 62 && axes.attraction >= 45 -> SocialRelationshipPosture.Playful
        else -> SocialRelationshipPosture.Stable
    }
}

/**
 * Applies episodes oldest first, so each one builds on the state left by earlier ones. Only a
 * participant who is a known friend and already has a mind state is updated; others are skipped.
 */
fun applySocialContinuityToMindStates(
    mindStates: Map<String, MindStateV2>,
    episodes: List<RelationshipEpisode>,
    friends: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): Map<String, MindStateV2> {
    val friendById = friends.associateBy { it.id }
    val next = mindStates.toMutableMap()
    episodes.sortedBy { it.createdAt }.forEach { episode ->
        listOf(episode.actorId, episode.targetId).forEach { participantId ->
            if (!friendById.containsKey(participantId)) return@forEach
            val current = next[participantId] ?: return@forEach
            // Banter and Ambiguity are neither support nor friction. They lower affiliation and
            // valence, lower anger by 1, raise safety, and keep the existing posture text.
            val isSupport = episode.eventType == SocialGraphEventType.Support || episode.eventType == SocialGraphEventType.Agreement
            val isFriction = episode.eventType == SocialGraphEventType.Friction || episode.eventType == SocialGraphEventType.Rivalry
            // Intensity is salience divided by 24, clamped to 1..4. For example, salience 60 gives
            // 2, so a support episode adds 6 to both valence and gratitude.
            val intensity = (episode.salience / 24).coerceIn(1, 4)
            // Social battery drains by intensity for every event type. Attention and narrative are
            // replaced outright by this episode, so the last episode processed wins. Attention
            // salience is held to 32..94 and uncertainty to 8..92.
            next[participantId] = current.copy(
                drives = current.drives.copy(
                    affiliation = clampedPercent(current.drives.affiliation + if (isSupport) intensity else -intensity),
                    solitudeNeed = clampedPercent(current.drives.solitudeNeed + if (isFriction) intensity else 0),
                    safety = clampedPercent(current.drives.safety + if (isFriction) -intensity * 2 else intensity),
                    socialBattery = clampedPercent(current.drives.socialBattery - intensity)
                ),
                affect = current.affect.copy(
                    valence = clampedPercent(current.affect.valence + if (isSupport) intensity * 3 else -intensity * 3),
                    arousal = clampedPercent(current.affect.arousal + if (isFriction) intensity * 2 else 0),
                    anger = clampedPercent(current.affect.anger + if (isFriction) intensity * 2 else -1),
                    gratitude = clampedPercent(current.affect.gratitude + if (isSupport) intensity * 3 else 0),
                    loneliness = clampedPercent(current.affect.loneliness + if (isSupport) -intensity else 0)
                ),
                attention = AttentionFrame(
                    focusType = MindAttentionFocus.RelationshipEpisode,
                    focusId = episode.id,
                    focusSummary = "${episode.eventType}: ${episode.perceivedIntent}",
                    salience = episode.salience.coerceIn(32, 94),
                    startedAt = nowMillis
                ),
                narrative = SelfNarrativeState(
                    recentSelfUnderstanding = "relationship_episode=${episode.eventType}; salience=${episode.salience}",
                    relationshipPosture = if (isFriction) "cautious" else if (isSupport) "more trusting" else current.narrative.relationshipPosture,
                    uncertainty = (current.narrative.uncertainty + if (isFriction) intensity * 2 else -intensity).coerceIn(8, 92),
                    lastReflectedAt = nowMillis
                ),
                lastUpdatedAt = nowMillis
            )
        }
    }
    // Mind states that no episode touched are returned unchanged.
    return next
}

/*
 * Builds repair actions for active misunderstandings, scores how healthy recent social activity
 * is, and adjusts cadence settings from measured pressures. advanceSocialActions keeps at most ten
 * live actions and puts new private or offscreen repair candidates at the front, choosing each
 * from the target's style profile and logging a norm decision and a debug entry for each one.
 * evaluateSocialSimulation turns counts from the last 48 hours into pressures capped at 100, then
 * into a health score with bilingual reasons. socialCadenceTuningProfile shifts the Balanced
 * settings by spam, repetition and repair-lag pressure.
 */
private fun advanceSocialActions(
    friends: List<Friend>,
    misunderstandings: Map<String, SocialWorldMisunderstanding>,
    existingActions: List<SocialActionCandidate>,
    socialStyleProfiles: Map<String, SocialStyleProfile>,
    nowMillis: Long,
    tuningProfile: SocialCadenceTuningProfile,
): SocialActionAdvanceResult {
    // Every generated candidate expires 48 hours after nowMillis, whatever its start delay.
    val expiryBufferMillis = TimeUnit.HOURS.toMillis(48L)
    val friendsById = friends.associateBy { friend -> friend.id }
    // Expired and consumed actions are dropped, and the rest are sorted so the earliest to become
    // due come first. The list is capped at ten before any generation, so a full list means no new
    // candidates this call.
    val actions = existingActions
        .filter { action -> action.expiresAtMillis > nowMillis && action.consumedAtMillis == null }
        .sortedBy { action -> action.notBeforeMillis }
        .take(10)
        .toMutableList()
    val generated = mutableListOf<SocialActionCandidate>()
    val normDecisions = mutableListOf<SocialNormDecision>()
    val debugEntries = mutableListOf<SocialDebugTimelineEntry>()

    // Misunderstandings are handled oldest first, so older ones claim the remaining slots before
    // newer ones.
    misunderstandings.values
        .sortedBy { misunderstanding -> misunderstanding.openedAtMillis }
        .forEach { misunderstanding ->
            if (actions.size >= 10) return@forEach
            if (misunderstanding.status != SocialWorldMisunderstandingStatus.Active) return@forEach
            // A misunderstanding gets no candidate until at least the profile's repair cooldown
            // has passed since it was opened.
            if (nowMillis - misunderstanding.openedAtMillis < repairCooldownMillis(tuningProfile)) return@forEach
            // Only one kept action per misunderstanding key is allowed. A key with no match here
            // can be considered again on a later call.
            if (actions.any { action -> action.sourceMisunderstandingKey == misunderstanding.key }) return@forEach
            // An unknown actor or target skips the misunderstanding without any record.
            val actor = friendsById[misunderstanding.actorId] ?: return@forEach
            val target = friendsById[misunderstanding.targetId] ?: return@forEach
            // A target with no stored profile falls back to a baseline profile built at nowMillis.
            val targetStyle = socialStyleProfiles[target.id] ?: baselineSocialStyleProfile(target, nowMillis)
            // A profile with no evidence produces nothing, so repair is never shaped by an
            // unsupported style.
            if (targetStyle.evidenceCount <= 0) return@forEach
            val candidate = when {
                // Example: GiveSpace with spaceNeed 90 and tolerance 20 gives priority 90/3+58 =
                // 88, due 90 minutes from now.
                targetStyle.repairPreference == SocialRepairPreference.GiveSpace &&
                    targetStyle.spaceNeed >= 82 &&
                    targetStyle.publicPressureTolerance <= 28 -> SocialActionCandidate(
                    kind = SocialActionKind.PrivateRepair,
                    surface = SocialActionSurface.PrivateChat,
                    pairKey = misunderstanding.pairKey,
                    actorId = actor.id,
                    targetId = target.id,
                    sourceMisunderstandingKey = misunderstanding.key,
                    score = (targetStyle.spaceNeed / 3 + 58).coerceAtMost(96),
                    notBeforeMillis = nowMillis + TimeUnit.MINUTES.toMillis(90L),
                    expiresAtMillis = nowMillis + expiryBufferMillis,
                    createdAtMillis = nowMillis,
                    summaryZh = "${actor.name} 先用低压私聊给 ${target.name} 留一个修复入口。",
                    summaryEn = "${actor.name} should use a low-pressure private repair opening for ${target.name}.",
                    promptCueZh = "私下、轻一点，不追问对方是否原谅。",
                    promptCueEn = "Keep it private and light; do not press for forgiveness.",
                )
                // Example: ActionProof with actionProofNeed 84 gives priority 84/3+56 = 84, due
                // two hours from now. Other preferences, or scores below the thresholds, fall to
                // null and create nothing.
                targetStyle.repairPreference == SocialRepairPreference.ActionProof &&
                    targetStyle.actionProofNeed >= 78 -> SocialActionCandidate(
                    kind = SocialActionKind.OffscreenFollowThrough,
                    surface = SocialActionSurface.Offscreen,
                    pairKey = misunderstanding.pairKey,
                    actorId = actor.id,
                    targetId = target.id,
                    sourceMisunderstandingKey = misunderstanding.key,
                    score = (targetStyle.actionProofNeed / 3 + 56).coerceAtMost(98),
                    notBeforeMillis = nowMillis + TimeUnit.HOURS.toMillis(2L),
                    expiresAtMillis = nowMillis + expiryBufferMillis,
                    createdAtMillis = nowMillis,
                    summaryZh = "${actor.name} 更适合用一件具体小事向 ${target.name} 兑现。",
                    summaryEn = "${actor.name} should repair with one concrete follow-through for ${target.name}.",
                    promptCueZh = "安排一个不解释关系的小行动，比如帮忙、兑现承诺、守边界。",
                    promptCueEn = "Use a concrete action without explaining the relationship: help, keep a promise, or respect a boundary.",
                )
                else -> null
            }
            if (candidate != null) {
                // The new candidate goes to the front of the list. The size check before each step
                // keeps the list at ten or fewer.
                actions.add(0, candidate)
                generated.add(candidate)
                // Every generated candidate also yields a delayed-public-repair norm decision for
                // the same pair and actors.
                val delayedPublicRepairDecision = socialNormDelayedPublicRepairDecision(
                    pairKey = candidate.pairKey,
                    actorId = candidate.actorId,
                    targetId = candidate.targetId,
                    actionKind = candidate.kind,
                    nowMillis = nowMillis,
                )
                normDecisions += delayedPublicRepairDecision
                // The debug entry is keyed by the candidate's id, linking the timeline back to the
                // action.
                debugEntries += SocialDebugTimelineEntry(
                    kind = SocialDebugTimelineKind.ActionCandidateCreated,
                    pairKey = candidate.pairKey,
                    actorId = candidate.actorId,
                    targetId = candidate.targetId,
                    relatedId = candidate.id,
                    summaryZh = candidate.summaryZh,
                    summaryEn = candidate.summaryEn,
                    createdAtMillis = nowMillis,
                )
            }
        }

    return SocialActionAdvanceResult(
        actionCandidates = actions.take(10),
        newActionCandidates = generated,
        normDecisions = normDecisions,
        timeline = debugEntries,
    )
}

/**
 * With the defaults, there are no existing actions, every target uses its baseline profile, the
 * time is the current clock and the tuning is Balanced.
 */
fun advanceSocialActionsForTest(
    friends: List<Friend>,
    misunderstandings: Map<String, SocialWorldMisunderstanding>,
    existingActions: List<SocialActionCandidate> = emptyList(),
    socialStyleProfiles: Map<String, SocialStyleProfile> = emptyMap(),
    nowMillis: Long = System.currentTimeMillis(),
    tuningProfile: SocialCadenceTuningProfile = SocialCadenceTuningProfile.Balanced,
): SocialActionAdvanceResult = advanceSocialActions(
    friends = friends,
    misunderstandings = misunderstandings,
    existingActions = existingActions,
    socialStyleProfiles = socialStyleProfiles,
    nowMillis = nowMillis,
    tuningProfile = tuningProfile,
)

fun evaluateSocialSimulation(
    candidates: List<SocialWorldCandidate>,
    actionCandidates: List<SocialActionCandidate>,
    normDecisions: List<SocialNormDecision>,
    debugTimeline: List<SocialDebugTimelineEntry>,
    nowMillis: Long = System.currentTimeMillis(),
): SocialSimulationEvaluation {
    val recentWindowMillis = TimeUnit.HOURS.toMillis(48L)
    // The window is inclusive. A candidate stamped after nowMillis gives a negative difference and
    // is also counted.
    val recentCandidates = candidates.filter { candidate -> nowMillis - candidate.createdAtMillis <= recentWindowMillis }
    val misunderstandingCount = recentCandidates.count { candidate -> candidate.kind == SocialWorldCandidateKind.Misunderstanding }
    val repairAttemptCount = recentCandidates.count { candidate -> candidate.kind == SocialWorldCandidateKind.RepairAttempt }
    val suppressedCount = normDecisions.count { decision ->
        decision.decision == SocialNormDecisionKind.Suppressed && nowMillis - decision.createdAtMillis <= recentWindowMillis
    }
    // Leakage is counted over the whole timeline, not only the 48-hour window, by matching
    // rejected scenes whose summary mentions internal state.
    val leakageCount = debugTimeline.count { entry ->
        entry.kind == SocialDebugTimelineKind.SceneRejected &&
            (entry.summaryEn.lowercase(Locale.ROOT).contains("internal state") || entry.summaryZh.contains("内部状态"))
    }
    // Counts the extra candidates of each kind. Example: three misunderstandings and one repair
    // attempt give 2 + 0 = 2.
    val repeated = recentCandidates.groupBy { candidate -> candidate.kind }.values.sumOf { group -> (group.size - 1).coerceAtLeast(0) }
    // Example: three recent candidates and two actions give 54 + 16 = 70.
    val spamPressure = (recentCandidates.size * 18 + actionCandidates.size * 8).coerceAtMost(100)
    val repetitionPressure = (repeated * 24 + suppressedCount * 18).coerceAtMost(100)
    // Each repair attempt beyond the number of action candidates adds 24, and each recent
    // misunderstanding adds 10.
    val repairLagRisk = (maxOf(0, repairAttemptCount - actionCandidates.size) * 24 + misunderstandingCount * 10).coerceAtMost(100)
    val leakageRisk = (leakageCount * 45).coerceAtMost(100)
    // Integer division applies throughout. Example: spam 70, repetition 66 (2 repeats, 1
    // suppression), lag 30, leakage 0 gives 100 − 35 − 10 − 0 = 55.
    val score = (100 - maxOf(spamPressure, repetitionPressure) / 2 - repairLagRisk / 3 - leakageRisk / 2).coerceAtLeast(0)
    val reasonsZh = mutableListOf<String>()
    val reasonsEn = mutableListOf<String>()
    // Repair lag never adds a reason. The healthy message appears only when no other reason was
    // added.
    if (spamPressure >= 40) {
        reasonsZh += "候选事件偏密，需要降频。"
        reasonsEn += "Candidate cadence is dense and should be slowed."
    }
    if (repetitionPressure >= 40) {
        reasonsZh += "重复剧情风险偏高。"
        reasonsEn += "Repeated beat risk is elevated."
    }
    if (leakageRisk > 0) {
        reasonsZh += "检测到内部状态泄漏风险。"
        reasonsEn += "Internal state leakage risk was detected."
    }
    if (reasonsZh.isEmpty()) {
        reasonsZh += "社交节奏健康。"
        reasonsEn += "Social cadence is healthy."
    }
    return SocialSimulationEvaluation(
        readinessScore = score,
        spamRisk = spamPressure,
        repetitionRisk = repetitionPressure,
        unresolvedRepairRisk = repairLagRisk,
        internalLeakRisk = leakageRisk,
        notesZh = reasonsZh,
        notesEn = reasonsEn,
        evaluatedAtMillis = nowMillis,
    )
}

fun socialCadenceTuningProfile(report: SocialSystemTuningReport): SocialCadenceTuningProfile =
    socialCadenceTuningProfile(
        spamPressure = report.spamPressure,
        repetitionPressure = report.repetitionPressure,
        repairLagRisk = report.repairLagRisk,
    )

/**
 * Example: spam 70, repetition 66, lag 30 gives steps 3, 2 and 1 and the dense-cadence reason.
 * Global cooldown rises by 5, pair cooldown by 12, repair cooldown falls by 1, and stored
 * candidates fall by 2 + 2 = 4.
 */
fun socialCadenceTuningProfile(
    spamPressure: Int,
    repetitionPressure: Int,
    repairLagRisk: Int,
): SocialCadenceTuningProfile {
    val base = SocialCadenceTuningProfile.Balanced
    val spamSteps = spamPressure / 20
    val repetitionSteps = repetitionPressure / 24
    val repairSteps = repairLagRisk / 22
    val (reasonZh, reasonEn) = when {
        // On a tie, the repair-lag reason wins over spam, and spam wins over repetition.
        repairLagRisk >= maxOf(spamPressure, repetitionPressure) -> "修复滞后偏高：提前行动消费，并允许每次 tick 多处理一个离屏行动。" to
            "Repair lag is elevated: realize actions earlier and allow one extra offscreen action per tick."
        spamPressure >= repetitionPressure -> "社交候选偏密：拉长全局冷却并收紧候选池。" to
            "Social cadence is dense: increase global cooldown and tighten the candidate pool."
        else -> "重复剧情偏高：拉长 pair 冷却并收紧候选池。" to
            "Repeated beats are elevated: increase pair cooldown and tighten the candidate pool."
    }
    return SocialCadenceTuningProfile(
        globalCandidateCooldownHours = base.globalCandidateCooldownHours + spamSteps + repetitionSteps,
        pairCandidateCooldownHours = base.pairCandidateCooldownHours + (spamSteps * 2) + (repetitionSteps * 3),
        repairCooldownHours = base.repairCooldownHours - repairSteps,
        maxStoredCandidates = base.maxStoredCandidates - (spamPressure / 28) - (repetitionPressure / 32),
        offscreenActionLimitPerTick = base.offscreenActionLimitPerTick + if (repairLagRisk >= 60) 1 else 0,
        summaryZh = reasonZh,
        summaryEn = reasonEn,
    )
}

/*
 * Replays a social world over a span of days in fixed-hour ticks, feeding each tick's output into
 * the next, then turns the counts into pressure scores, a stability score, bilingual advice and
 * per-day summaries. Each tick first calls advanceSocialWorld and then
 * realizeDueOffscreenSocialActions, whose output replaces the axes, misunderstandings and action
 * candidates. A second entry point runs the golden QA scenarios and checks that together they
 * cover every surface.
 */
// Simulates the social world tick by tick over the configured days and scores the resulting cadence.
fun runSocialSystemReplay(
friends: List<Friend>,
groupChats: List<GroupChat>,
relationAxes: Map<String, SocialRelationAxes>,
episodes: Map<String, List<RelationshipEpisode>>,
candidates: List<SocialWorldCandidate>,
misunderstandings: Map<String, SocialWorldMisunderstanding>,
actionCandidates: List<SocialActionCandidate>,
narratives: Map<String, SocialRelationshipNarrative>,
arcs: Map<String, SocialRelationshipArc>,
cooldowns: Map<String, SocialMisunderstandingCooldown>,
normDecisions: List<SocialNormDecision>,
debugTimeline: List<SocialDebugTimelineEntry>,
socialStyleProfiles: Map<String, SocialStyleProfile>,
lastCandidateAtMillis: Long?,
startMillis: Long,
config: SocialSystemReplayConfig,
tuningProfile: SocialCadenceTuningProfile
): SocialSystemTuningReport {
val days = config.normalizedDays
val tickHours = config.normalizedTickHours
val tickMillis = TimeUnit.HOURS.toMillis(tickHours.toLong())
// Ticks are rounded up, so with 7 days and 5-hour ticks, 168 / 5 = 33.6 becomes 34 ticks, and the
// last tick lands at 170 hours, past the window.
val ticks = kotlin.math.ceil((days * 24).toDouble() / tickHours).toInt().coerceAtLeast(1)
// Seeded with the starting decisions, so only decisions that first appear during the replay count
// as new or suppressed.
val seenDecisionIds = normDecisions.map { it.id }.toMutableSet()
// Seeded from the starting candidates, so beats already pending count toward the repetition
// excess.
val replayBeatCounts = candidates.groupingBy { candidate -> socialSystemReplayBeatKey(candidate) }.eachCount().toMutableMap()
val dayAccumulators = MutableList(days) { SocialSystemReplayDayAccumulator() }
var currentAxes = relationAxes
var currentEpisodes = episodes
var currentCandidates = candidates
var currentMisunderstandings = misunderstandings
var currentActionCandidates = actionCandidates
var currentArcs = arcs
var currentNormDecisions = normDecisions
var currentDebugTimeline = debugTimeline
var currentLastCandidateAtMillis = lastCandidateAtMillis
(1..ticks).forEach { tick ->
val createdAtMillis = startMillis + tickMillis * tick
// Tick 1 lies one tick after start, so with 6-hour ticks, ticks 1 to 3 fall on day 0 and tick 4,
// at 24 hours, on day 1. The clamp puts overflow ticks, like the 170-hour one above, into the last
// day.
val dayIndex = ((createdAtMillis - startMillis) / TimeUnit.DAYS.toMillis(1)).toInt().coerceIn(0, days - 1)
val world = advanceSocialWorld(
friends = friends,
groupChats = groupChats,
relationAxes = currentAxes,
episodes = currentEpisodes,
candidates = currentCandidates,
misunderstandings = currentMisunderstandings,
actionCandidates = currentActionCandidates,
narratives = narratives,
arcs = currentArcs,
cooldowns = cooldowns,
normDecisions = currentNormDecisions,
debugTimeline = currentDebugTimeline,
userRelationshipStates = emptyMap(),
socialStyleProfiles = socialStyleProfiles,
lastCandidateAtMillis = currentLastCandidateAtMillis,
nowMillis = createdAtMillis,
tuningProfile = tuningProfile
)
// Matched by id, so a decision the world carries forward is counted only on the tick it first
// shows up.
val newDecisions = world.normDecisions.filterNot { decision -> seenDecisionIds.contains(decision.id) }
seenDecisionIds += newDecisions.map { decision -> decision.id }
world.newCandidates.forEach { candidate ->
val key = socialSystemReplayBeatKey(candidate)
replayBeatCounts[key] = (replayBeatCounts[key] ?: 0) + 1
}
// Takes due actions and misunderstandings from this tick's world, but axes from the previous
// tick's state.
val offscreenRealization = realizeDueOffscreenSocialActions(
actionCandidates = world.actionCandidates,
relationAxes = currentAxes,
misunderstandings = world.misunderstandings,
nowMillis = createdAtMillis,
limit = tuningProfile.normalizedOffscreenActionLimitPerTick
)
currentCandidates = world.candidates
currentMisunderstandings = offscreenRealization.misunderstandings
currentActionCandidates = offscreenRealization.actionCandidates
currentAxes = offscreenRealization.relationAxes
currentArcs = world.relationshipArcs
currentNormDecisions = world.normDecisions
// Offscreen and world entries are merged newest first and capped at 120.
currentDebugTimeline = (offscreenRealization.debugTimeline + world.debugTimeline)
.sortedByDescending { it.createdAtMillis }
.take(120)
currentLastCandidateAtMillis = world.lastCandidateAtMillis
// Each realized episode is merged into its pair's history: current entries come first, so
// distinctBy keeps the existing copy of a duplicate id, and only the newest 20 remain.
offscreenRealization.relationshipEpisodes.forEach { episode ->
val current = currentEpisodes[episode.pairKey].orEmpty()
currentEpisodes = currentEpisodes + mapOf(
episode.pairKey to (current + episode).distinctBy { it.id }.sortedByDescending { it.createdAt }.take(20)
)
}
// Created, realized and suppressed counts add up over the day's ticks; pending keeps the day's
// peak, while unresolved is overwritten and so holds the value from the day's last tick.
dayAccumulators[dayIndex].apply {
createdCandidateCount += world.newCandidates.size
realizedActionCount += offscreenRealization.relationshipEpisodes.size
suppressedDecisionCount += newDecisions.count { decision -> decision.decision == SocialNormDecisionKind.Suppressed }
pendingCandidateCount = max(pendingCandidateCount, currentCandidates.size)
unresolvedMisunderstandingCount = currentMisunderstandings.values.count { it.status != SocialWorldMisunderstandingStatus.Resolved }
}
}
// Includes the starting candidates as well as those created during the replay.
val createdCandidateCount = candidates.size + dayAccumulators.sumOf { it.createdCandidateCount }
val realizedActionCount = dayAccumulators.sumOf { it.realizedActionCount }
val suppressedDecisionCount = dayAccumulators.sumOf { it.suppressedDecisionCount }
val pendingCandidateCount = currentCandidates.size
val unresolvedMisunderstandingCount = currentMisunderstandings.values.count { it.status != SocialWorldMisunderstandingStatus.Resolved }
// Only the part above the per-key limit counts: with a limit of 2, a key seen 5 times adds 3.
val repetitionExcess = replayBeatCounts.values.sumOf { count -> (count - config.normalizedMaxRepeatedBeatPerPair).coerceAtLeast(0) }
val peakDailyCreated = dayAccumulators.maxOfOrNull { it.createdCandidateCount } ?: 0
val replayEndMillis = startMillis + TimeUnit.DAYS.toMillis(days.toLong())
// Age is measured in hours from the end of the nominal window, not from the last tick.
val oldestUnresolvedAge = currentMisunderstandings.values
.filter { it.status != SocialWorldMisunderstandingStatus.Resolved }
.maxOfOrNull { record -> ((replayEndMillis - record.openedAtMillis) / TimeUnit.HOURS.toMillis(1)).toInt().coerceAtLeast(0) }
?: 0
// With a daily peak of 2, 3 pending and 1 starting candidate, this is 56 + 18 + 8 = 82.
val spamPressure = (peakDailyCreated * 28 + pendingCandidateCount * 6 + candidates.size * 8).coerceAtMost(100)
val repetitionPressure = (repetitionExcess * 24 + suppressedDecisionCount * 12).coerceAtMost(100)
// Age only counts beyond 24 hours, at half weight: 1 open record aged 60 hours gives 22 + 18 = 40.
val repairLagRisk = (unresolvedMisunderstandingCount * 22 + (oldestUnresolvedAge - 24).coerceAtLeast(0) / 2).coerceAtMost(100)
// Continuing the example, 82 * 2 / 5 = 32 in integer math and 40 / 3 = 13, so stability is 100 -
// 32 - 13 = 55.
val stabilityScore = (100 - (max(spamPressure, repetitionPressure) * 2 / 5) - (repairLagRisk / 3)).coerceAtLeast(0)
val recommendations = socialSystemReplayRecommendations(
spamPressure = spamPressure,
repetitionPressure = repetitionPressure,
repairLagRisk = repairLagRisk,
stabilityScore = stabilityScore
)
// generatedAtMillis is the replay start, not the wall clock.
return SocialSystemTuningReport(
daysSimulated = days,
tickCount = ticks,
createdCandidateCount = createdCandidateCount,
realizedActionCount = realizedActionCount,
suppressedDecisionCount = suppressedDecisionCount,
pendingCandidateCount = pendingCandidateCount,
unresolvedMisunderstandingCount = unresolvedMisunderstandingCount,
spamPressure = spamPressure,
repetitionPressure = repetitionPressure,
repairLagRisk = repairLagRisk,
stabilityScore = stabilityScore,
recommendedTuningProfile = socialCadenceTuningProfile(spamPressure, repetitionPressure, repairLagRisk),
recommendationsZh = recommendations.first,
recommendationsEn = recommendations.second,
daySummaries = dayAccumulators.mapIndexed { index, day ->
SocialSystemReplayDaySummary(
dayIndex = index,
startAtMillis = startMillis + TimeUnit.DAYS.toMillis(index.toLong()),
createdCandidateCount = day.createdCandidateCount,
realizedActionCount = day.realizedActionCount,
suppressedDecisionCount = day.suppressedDecisionCount,
pendingCandidateCount = day.pendingCandidateCount,
unresolvedMisunderstandingCount = day.unresolvedMisunderstandingCount
)
},
generatedAtMillis = startMillis
)
}

/**
 * Candidates with the same pair and kind share a key, so they count as one repeated beat.
 */
private fun socialSystemReplayBeatKey(candidate: SocialWorldCandidate): String =
"${candidate.pairKey}|${candidate.kind}"

/**
 * Returns parallel Chinese diagnostics and English recommendations. Each score of 40 or more adds
 * one line to each list.
 */
internal fun socialSystemReplayRecommendations(
spamPressure: Int,
repetitionPressure: Int,
repairLagRisk: Int,
stabilityScore: Int
): Pair<List<String>, List<String>> {
val diagnostics = mutableListOf<String>()
val recommendations = mutableListOf<String>()
if (spamPressure >= 40) {
diagnostics += "社交候选偏密，建议拉长世界调度冷却或降低每日候选上限。"
recommendations += "Social cadence is dense; increase world cooldowns or lower daily candidate budgets."
}
if (repetitionPressure >= 40) {
diagnostics += "重复关系剧情偏多，建议提高重复惩罚或延长误会冷却。"
recommendations += "Repeated relationship beats are high; increase repetition penalties or misunderstanding cooldowns."
}
if (repairLagRisk >= 40) {
diagnostics += "修复链路偏慢，建议让私聊/离屏行动更早消费。"
recommendations += "Repair lag is elevated; realize private or offscreen actions earlier."
}
// When no score crosses a threshold, one line is still added, choosing healthy or usable at a
// stability of 80.
if (diagnostics.isEmpty()) {
diagnostics += if (stabilityScore >= 80) "长期社交节奏健康，可以继续观察。" else "长期社交节奏可用，但仍建议观察边缘关系。"
recommendations += if (stabilityScore >= 80) "Long-run social cadence is healthy; keep observing." else "Long-run social cadence is usable, but edge relationships need observation."
}
return diagnostics to recommendations
}

internal fun runLiveSocialQaGoldenSuite(
days: Int,
tuningProfile: SocialCadenceTuningProfile = SocialCadenceTuningProfile.Balanced,
visibleTextProvider: ((SocialWorldCandidate, SocialWorldScenePlan, List<Friend>) -> String)? = null
): LiveSocialQaSuiteReport {
// The day count is clamped to 1..30 before every scenario runs.
val safeDays = days.coerceIn(1, 30)
// A fixed start keeps every scenario on the same timeline from run to run.
val startMillis = 1_778_400_000_000L
val scenarios = liveSocialQaGoldenScenarios(startMillis).map { scenario ->
runLiveSocialQaScenario(
seed = scenario,
days = safeDays,
startMillis = startMillis,
tuningProfile = tuningProfile,
visibleTextProvider = visibleTextProvider
)
}
// Coverage is combined across all scenario reports, so a surface only needs to appear in one
// scenario.
val coverage = scenarios.fold(LiveSocialQaCoverage()) { total, report -> total.combined(report.coverage) }
val violations = scenarios.flatMap { it.violations }.toMutableList()
// This suite-level violation is added only when even the combined coverage misses a surface; it
// comes after the per-scenario violations.
if (!coverage.hasAllSurfaces) {
violations += LiveSocialQaViolation(
scenarioId = "suite",
kind = LiveSocialQaViolationKind.MissingSurfaceCoverage,
summaryZh = "golden suite 没有覆盖群聊、朋友圈、私聊和离屏行动的完整组合。",
summaryEn = "Golden suite did not cover group chat, moment, private action, and offscreen action surfaces."
)
}
return LiveSocialQaSuiteReport(
daysSimulated = safeDays,
scenarioReports = scenarios,
coverage = coverage,
violations = violations
)
}

/*
 * Compares two QA suite reports and runs one seeded scenario through a simulated social world. The
 * comparison keys violations by scenario and kind, diffs the key sets into new and fixed risks,
 * and turns eight metric pairs into threshold changes. Pressure metrics count an increase as a
 * regression; coverage metrics count it as an improvement. The scenario runner passes state
 * snapshots through world advance, scene realization, private actions and offscreen actions in
 * that fixed order on every tick. It folds the results into coverage, leak counts and per-day
 * accumulators, and these feed the replay report and violations at the end.
 */
// Compares two QA suite runs: risks only present in the current run are new, risks only present in the
// baseline are fixed, and metric changes decide whether the run regressed or improved.
fun compareLiveSocialQaBaseline(
    baseline: LiveSocialQaSuiteReport,
    current: LiveSocialQaSuiteReport,
    generatedAtMillis: Long,
): LiveSocialQaBaselineComparison {
    // associateBy keeps the last violation per key, so repeated violations of one scenario and
    // kind in a report count as a single risk, and a change only in their summaries yields no
    // delta.
    val baselineRisks = baseline.violations.associateBy { liveSocialQaRiskKey(it) }
    val currentRisks = current.violations.associateBy { liveSocialQaRiskKey(it) }
    // Set difference followed by sorted() gives an order that is fixed by the key strings, so
    // equal inputs always produce equal lists.
    val newRisks = (currentRisks.keys - baselineRisks.keys)
        .sorted()
        .mapNotNull { key ->
            val violation = currentRisks[key] ?: return@mapNotNull null
            // A New delta fills in only the current summaries; the baseline summary fields keep
            // their defaults.
            LiveSocialQaRiskDelta(
                scenarioId = violation.scenarioId,
                kind = violation.kind,
                status = LiveSocialQaRiskDeltaStatus.New,
                currentSummaryZh = violation.summaryZh,
                currentSummaryEn = violation.summaryEn,
            )
        }
    // A Fixed delta mirrors the New case and carries only the baseline summaries.
    val fixedRisks = (baselineRisks.keys - currentRisks.keys)
        .sorted()
        .mapNotNull { key ->
            val violation = baselineRisks[key] ?: return@mapNotNull null
            LiveSocialQaRiskDelta(
                scenarioId = violation.scenarioId,
                kind = violation.kind,
                status = LiveSocialQaRiskDeltaStatus.Fixed,
                baselineSummaryZh = violation.summaryZh,
                baselineSummaryEn = violation.summaryEn,
            )
        }
    val changedThresholds = liveSocialQaMetricChanges(baseline, current)
    // A regression outranks any improvement. One new risk plus three fixed risks gives Regressed,
    // and a lone maxSpamPressure drop from 3 to 2 gives Improved.
    val verdict = when {
        newRisks.isNotEmpty() || changedThresholds.any { it.direction == LiveSocialQaThresholdDirection.Regressed } ->
            LiveSocialQaComparisonVerdict.Regressed
        fixedRisks.isNotEmpty() || changedThresholds.any { it.direction == LiveSocialQaThresholdDirection.Improved } ->
            LiveSocialQaComparisonVerdict.Improved
        else -> LiveSocialQaComparisonVerdict.Unchanged
    }
    // Both summaries report counts only, such as "new risk 1, fixed risk 0, metric changes 2.";
    // the individual items stay in the lists.
    return LiveSocialQaBaselineComparison(
        baselineDaysSimulated = baseline.daysSimulated,
        currentDaysSimulated = current.daysSimulated,
        newRisks = newRisks,
        fixedRisks = fixedRisks,
        thresholdChanges = changedThresholds,
        verdict = verdict,
        summaryZh = "新增风险 ${newRisks.size}，修复风险 ${fixedRisks.size}，指标变化 ${changedThresholds.size}。",
        summaryEn = "new risk ${newRisks.size}, fixed risk ${fixedRisks.size}, metric changes ${changedThresholds.size}.",
        generatedAtMillis = generatedAtMillis,
    )
}

/**
 * A risk's identity is its scenario plus its kind, so the same kind in two scenarios makes two
 * separate risks.
 */
private fun liveSocialQaRiskKey(violation: LiveSocialQaViolation): String =
    "${violation.scenarioId}|${violation.kind}"

/**
 * listOfNotNull drops the metrics that did not move, and the list keeps this fixed order: four
 * pressure metrics, then four coverage metrics. internalLeakCount sits with the pressure metrics,
 * so any rise in leaks regresses the run.
 */
private fun liveSocialQaMetricChanges(
    baseline: LiveSocialQaSuiteReport,
    current: LiveSocialQaSuiteReport,
): List<LiveSocialQaThresholdChange> = listOfNotNull(
    liveSocialQaPressureChange("maxSpamPressure", baseline.maxSpamPressure, current.maxSpamPressure),
    liveSocialQaPressureChange("maxRepetitionPressure", baseline.maxRepetitionPressure, current.maxRepetitionPressure),
    liveSocialQaPressureChange("maxRepairLagRisk", baseline.maxRepairLagRisk, current.maxRepairLagRisk),
    liveSocialQaPressureChange("internalLeakCount", baseline.internalLeakCount, current.internalLeakCount),
    liveSocialQaCoverageChange("groupChatSceneCount", baseline.coverage.groupChatSceneCount, current.coverage.groupChatSceneCount),
    liveSocialQaCoverageChange("momentSceneCount", baseline.coverage.momentSceneCount, current.coverage.momentSceneCount),
    liveSocialQaCoverageChange("privateActionCount", baseline.coverage.privateActionCount, current.coverage.privateActionCount),
    liveSocialQaCoverageChange("offscreenActionCount", baseline.coverage.offscreenActionCount, current.coverage.offscreenActionCount),
)

/**
 * For pressure, higher is worse. A move from 4 to 6 gives delta 2 and Regressed, and a move from 6
 * to 4 gives delta -2 and Improved.
 */
private fun liveSocialQaPressureChange(
    metric: String,
    baselineValue: Int,
    currentValue: Int,
): LiveSocialQaThresholdChange? {
    // Equal values return null, so an emitted change never has a zero delta and always has a
    // definite direction.
    if (baselineValue == currentValue) return null
    val delta = currentValue - baselineValue
    return LiveSocialQaThresholdChange(
        metric = metric,
        baselineValue = baselineValue,
        currentValue = currentValue,
        delta = delta,
        direction = if (delta > 0) LiveSocialQaThresholdDirection.Regressed else LiveSocialQaThresholdDirection.Improved,
        summaryZh = "$metric 从 $baselineValue 变为 $currentValue。",
        summaryEn = "$metric changed from $baselineValue to $currentValue.",
    )
}

/**
 * Coverage runs the other way from pressure: a scene count moving from 3 to 5 gives delta 2 and
 * Improved, while a fall regresses.
 */
private fun liveSocialQaCoverageChange(
    metric: String,
    baselineValue: Int,
    currentValue: Int,
): LiveSocialQaThresholdChange? {
    if (baselineValue == currentValue) return null
    val delta = currentValue - baselineValue
    return LiveSocialQaThresholdChange(
        metric = metric,
        baselineValue = baselineValue,
        currentValue = currentValue,
        delta = delta,
        direction = if (delta > 0) LiveSocialQaThresholdDirection.Improved else LiveSocialQaThresholdDirection.Regressed,
        summaryZh = "$metric 从 $baselineValue 变为 $currentValue。",
        summaryEn = "$metric changed from $baselineValue to $currentValue.",
    )
}

// Advances the simulated social world tick by tick from the seed, realizing due scenes and actions,
// and gathers coverage, leak counts and violations for the scenario.
private fun runLiveSocialQaScenario(
    seed: LiveSocialQaScenarioSeed,
    days: Int,
    startMillis: Long,
    tuningProfile: SocialCadenceTuningProfile,
    visibleTextProvider: ((SocialWorldCandidate, SocialWorldScenePlan, List<Friend>) -> String)?,
): LiveSocialQaScenarioReport {
    // Ticks are six hours long. Seven normalized days give 7*24/6 = 28 ticks; ceil rounds up a
    // partial final tick, and coerceAtLeast(1) makes at least one tick run.
    val replayConfig = SocialSystemReplayConfig(days = days, tickHours = 6)
    val tickMillis = TimeUnit.HOURS.toMillis(replayConfig.normalizedTickHours.toLong())
    val totalTicks = ceil((replayConfig.normalizedDays * 24).toDouble() / replayConfig.normalizedTickHours)
        .toInt()
        .coerceAtLeast(1)
    // These vars hold the current snapshot. Each stage returns new collections that are reassigned
    // before the next stage reads them.
    var relationAxes = seed.relationAxes
    var episodes = seed.episodes
    var candidates = seed.candidates
    var misunderstandings = seed.misunderstandings
    var actionCandidates = seed.actionCandidates
    var narratives = seed.narratives
    var arcs = seed.arcs
    var normDecisions = emptyList<SocialNormDecision>()
    var debugTimeline = emptyList<SocialDebugTimelineEntry>()
    var socialStyleProfiles = seed.socialStyleProfiles
    var lastCandidateAtMillis = seed.lastCandidateAtMillis
    var coverage = LiveSocialQaCoverage()
    var internalLeakCount = 0
    var reviewedSceneCount = 0
    // event.normDecisions carries the full list each tick, so this set of seen ids lets only newly
    // appearing decisions count toward the suppressed totals.
    val normKeys = mutableSetOf<String>()
    // Beat counts start from the seed's candidates and grow with every candidate created on later
    // ticks, keyed by socialSystemReplayBeatKey.
    val beatCounts = mutableMapOf<String, Int>()
    candidates.forEach { candidate ->
        val key = socialSystemReplayBeatKey(candidate)
        beatCounts[key] = (beatCounts[key] ?: 0) + 1
    }
    // There is one accumulator per simulated day, indexed by dayIndex below.
    val accumulators = MutableList(replayConfig.normalizedDays) { SocialSystemReplayDayAccumulator() }

    for (tick in 1..totalTicks) {
        // The first tick falls six hours after startMillis. With seven days, tick 28 lands at
        // exactly 168 hours.
        val now = startMillis + (tick * tickMillis)
        // Tick 4 (24 hours) maps to day 1. Tick 28 would map to day 7, and coerceIn clamps it to
        // day 6 so the accumulators index stays in range.
        val dayIndex = (((now - startMillis) / TimeUnit.DAYS.toMillis(1)).toInt())
            .coerceIn(0, replayConfig.normalizedDays - 1)
        // Friends, groups and cooldowns always come from the seed; only the evolving collections
        // are threaded from earlier ticks.
        val event = advanceSocialWorld(
            friends = seed.friends,
            groupChats = seed.groupChats,
            relationAxes = relationAxes,
            episodes = episodes,
            candidates = candidates,
            misunderstandings = misunderstandings,
            actionCandidates = actionCandidates,
            narratives = narratives,
            arcs = arcs,
            cooldowns = seed.cooldowns,
            normDecisions = normDecisions,
            debugTimeline = debugTimeline,
            userRelationshipStates = emptyMap(),
            socialStyleProfiles = socialStyleProfiles,
            lastCandidateAtMillis = lastCandidateAtMillis,
            nowMillis = now,
            tuningProfile = tuningProfile,
        )
        val newNormDecisions = event.normDecisions.filterNot { it.id in normKeys }
        normKeys.addAll(newNormDecisions.map { it.id })

        event.newCandidates.forEach { candidate ->
            val key = socialSystemReplayBeatKey(candidate)
            beatCounts[key] = (beatCounts[key] ?: 0) + 1
        }
        // Newly created action candidates count here by surface. The realized private and
        // offscreen counts are added to the same fields later, so both creation and realization
        // raise them.
        val tickCoverage = LiveSocialQaCoverage(
            privateActionCount = event.newActionCandidates.count { it.surface == SocialActionSurface.PrivateChat },
            offscreenActionCount = event.newActionCandidates.count { it.surface == SocialActionSurface.Offscreen },
        )
        coverage = coverage.combined(tickCoverage)
        // relationAxes, episodes, narratives and socialStyleProfiles are not taken from the event;
        // only the later stages of the tick change them.
        candidates = event.candidates
        misunderstandings = event.misunderstandings
        actionCandidates = event.actionCandidates
        arcs = event.relationshipArcs
        normDecisions = event.normDecisions
        debugTimeline = event.debugTimeline
        lastCandidateAtMillis = event.lastCandidateAtMillis

        // Scene realization sees the candidates and arcs that the world advance just produced on
        // this tick.
        val realizedScene = realizeLiveSocialQaDueScenes(
            friends = seed.friends,
            groupChats = seed.groupChats,
            candidates = candidates,
            relationAxes = relationAxes,
            misunderstandings = misunderstandings,
            arcs = arcs,
            socialStyleProfiles = socialStyleProfiles,
            nowMillis = now,
            visibleTextProvider = visibleTextProvider,
        )
        candidates = realizedScene.candidates
        relationAxes = realizedScene.relationAxes
        misunderstandings = realizedScene.misunderstandings
        arcs = realizedScene.arcs
        socialStyleProfiles = realizedScene.socialStyleProfiles
        // For each consumed candidate, the pair's narrative is stabilized and its trigger episodes
        // are removed, so the next tick's advance no longer sees them.
        realizedScene.consumedCandidates.forEach { consumed ->
            narratives = liveSocialQaStabilizeNarrative(
                pairKey = consumed.pairKey,
                narratives = narratives,
                now = now,
            )
            episodes = liveSocialQaRemoveConsumedTriggerEpisodes(consumed, episodes)
        }
        coverage = coverage.combined(realizedScene.coverage)
        internalLeakCount += realizedScene.internalLeakCount
        reviewedSceneCount += realizedScene.reviewedSceneCount
        // New entries are merged with the old, sorted newest-first and cut to 120, which bounds
        // the timeline over long runs.
        debugTimeline = (realizedScene.debugTimeline + debugTimeline)
            .sortedByDescending { it.createdAtMillis }
            .take(120)

        // Private actions run before offscreen ones, so the offscreen stage reads the action list,
        // axes and misunderstandings already updated here.
        val realizedAction = realizeLiveSocialQaDuePrivateActions(
            actions = actionCandidates,
            relationAxes = relationAxes,
            misunderstandings = misunderstandings,
            nowMillis = now,
        )
        actionCandidates = realizedAction.actions
        relationAxes = realizedAction.relationAxes
        misunderstandings = realizedAction.misunderstandings
        coverage = coverage.combined(
            LiveSocialQaCoverage(
                privateActionCount = realizedAction.realizedCount,
            )
        )
        // The day's realizedActionCount collects private realizations here and offscreen
        // realizations further down.
        accumulators[dayIndex].realizedActionCount += realizedAction.realizedCount

        // The number of offscreen actions realized per tick is capped by the tuning profile, and
        // the cap's normalized value is what gets passed.
        val offscreen = realizeDueOffscreenSocialActions(
            actionCandidates = actionCandidates,
            relationAxes = relationAxes,
            misunderstandings = misunderstandings,
            nowMillis = now,
            limit = tuningProfile.normalizedOffscreenActionLimitPerTick,
        )
        actionCandidates = offscreen.actionCandidates
        relationAxes = offscreen.relationAxes
        misunderstandings = offscreen.misunderstandings
        coverage = coverage.combined(
            LiveSocialQaCoverage(
                offscreenActionCount = offscreen.relationshipEpisodes.size,
            )
        )
        // This applies the same newest-first merge and 120-entry cap to the offscreen stage's
        // entries.
        debugTimeline = (offscreen.debugTimeline + debugTimeline)
            .sortedByDescending { it.createdAtMillis }
            .take(120)
        accumulators[dayIndex].createdCandidateCount += event.newCandidates.size
        accumulators[dayIndex].realizedActionCount += offscreen.relationshipEpisodes.size
        accumulators[dayIndex].suppressedDecisionCount += newNormDecisions.count {
            it.decision == SocialNormDecisionKind.Suppressed
        }
        // Pending is the peak number of unconsumed candidates over the day's ticks. The unresolved
        // count below is overwritten on each tick, so the day's last tick sets it.
        accumulators[dayIndex].pendingCandidateCount = maxOf(
            accumulators[dayIndex].pendingCandidateCount,
            candidates.count { it.consumedAtMillis == null },
        )
        accumulators[dayIndex].unresolvedMisunderstandingCount =
            misunderstandings.values.count { it.status != SocialWorldMisunderstandingStatus.Resolved }
    }

    // The replay report is stamped with startMillis, so its timestamp depends only on the inputs
    // and not on the wall clock.
    val replayReport = liveSocialQaReplayReport(
        days = replayConfig.normalizedDays,
        tickCount = totalTicks,
        initialCandidateCount = seed.candidates.size,
        candidates = candidates,
        misunderstandings = misunderstandings,
        beatCounts = beatCounts,
        dayAccumulators = accumulators,
        startMillis = startMillis,
        config = replayConfig,
    )
    // Violations come from the finished replay report plus the leak total, so every tick's stages
    // feed into them.
    return LiveSocialQaScenarioReport(
        scenarioId = seed.id,
        daysSimulated = replayConfig.normalizedDays,
        replayReport = replayReport,
        coverage = coverage,
        internalLeakCount = internalLeakCount,
        reviewedSceneCount = reviewedSceneCount,
        violations = liveSocialQaScenarioViolations(
            scenarioId = seed.id,
            report = replayReport,
            internalLeakCount = internalLeakCount,
        ),
    )
}

/*
 * Builds fixed seed scenarios for live social QA and provides helpers that act on a scenario's
 * state. Each scenario function makes two friends with hard-coded ids, derives their pair key with
 * socialPairKey, and keys the relation axes (and any episodes, misunderstandings or style
 * profiles) by that key or by friend id inside a LiveSocialQaScenarioSeed. The remaining helpers
 * take a SocialWorldCandidate plus current maps or lists and return new values: fallback visible
 * text, the friends involved, a narrative forced to Stable, and episode lists with the candidate's
 * trigger episodes removed. The helpers return new maps and leave their inputs unchanged.
 */
internal fun liveSocialQaSharedMomentScenario(startMillis: Long): LiveSocialQaScenarioSeed {
    // The ids are constant strings, so every run gives the same pair key and the same map keys for
    // this pair.
    val friend = Friend(id = "10000000-0000-0000-0000-000000000201", name = "Iris", profession = "photographer", personality = "quiet, loyal, notices details", relationship = "friend", initialIntimacy = 50)
    val friend2 = Friend(id = "10000000-0000-0000-0000-000000000202", name = "Len", profession = "writer", personality = "soft-spoken, reflective, steady", relationship = "friend", initialIntimacy = 50)
    val pairKey = socialPairKey(friend.id, friend2.id)
    val relation = SocialRelationAxes(trust = 70, warmth = 74, tension = 12, rivalry = 6)
    // The same axes object is both appraised here and stored in the seed, so the episode's
    // appraisal matches the relation the scenario starts with.
    val appraisal = appraiseSocialInteraction(
        axes = relation,
        channel = SocialGraphChannel.Moment,
        eventType = SocialGraphEventType.Support,
        salience = 84,
        nowMillis = startMillis - TimeUnit.HOURS.toMillis(2),
    )
    // Both calls use the same channel, event type, salience and timestamp, two hours before
    // startMillis, so the stored episode stays consistent with the appraisal it carries.
    val episode = relationshipEpisodeForInteraction(
        pairKey = pairKey,
        actorId = friend.id,
        targetId = friend2.id,
        channel = SocialGraphChannel.Moment,
        eventType = SocialGraphEventType.Support,
        appraisal = appraisal,
        salience = 84,
        nowMillis = startMillis - TimeUnit.HOURS.toMillis(2),
    )
    // The arguments are positional, so their order must follow the LiveSocialQaScenarioSeed
    // constructor; here only the friends, the relation axes and the single-episode list under
    // pairKey are filled in.
    return LiveSocialQaScenarioSeed(
        "shared-moment",
        listOf(friend, friend2),
        emptyList(),
        mapOf(pairKey to relation),
        mapOf(pairKey to listOf(episode)),
        emptyList(),
        emptyMap(),
        emptyList(),
        emptyMap(),
        emptyMap(),
        emptyMap(),
        emptyMap(),
        null,
    )
}

internal fun liveSocialQaPrivateRepairScenario(startMillis: Long): LiveSocialQaScenarioSeed {
    val friend = Friend(id = "10000000-0000-0000-0000-000000000301", name = "Ren", profession = "engineer", personality = "practical, blunt, loyal", relationship = "friend", initialIntimacy = 50)
    val friend2 = Friend(id = "10000000-0000-0000-0000-000000000302", name = "Sol", profession = "illustrator", personality = "avoidant, needs space after awkward moments", relationship = "friend", initialIntimacy = 50)
    val pairKey = socialPairKey(friend.id, friend2.id)
    // Both timestamps are set to twelve hours before startMillis; for example, a
    // startMillis of 100,000,000 gives 56,800,000 for each.
    val misunderstanding = SocialWorldMisunderstanding(
        pairKey = pairKey,
        actorId = friend.id,
        targetId = friend2.id,
        reason = "tone_mismatch",
        openedAtMillis = startMillis - TimeUnit.HOURS.toMillis(12),
        lastUpdatedAtMillis = startMillis - TimeUnit.HOURS.toMillis(12),
    )
    // The misunderstanding is stored under its own key property, not under pairKey.
    return LiveSocialQaScenarioSeed(
        "private-repair",
        listOf(friend, friend2),
        emptyList(),
        mapOf(pairKey to SocialRelationAxes(trust = 62, warmth = 48, tension = 8, rivalry = 20)),
        emptyMap(),
        emptyList(),
        mapOf(misunderstanding.key to misunderstanding),
        emptyList(),
        emptyMap(),
        emptyMap(),
        emptyMap(),
        mapOf(
            friend2.id to SocialStyleProfile(
                friendId = friend2.id,
                attachmentStyle = AttachmentBoundaryStyle.Avoidant,
                repairPreference = SocialRepairPreference.GiveSpace,
                publicPressureTolerance = 18,
                spaceNeed = 92,
                actionProofNeed = 48,
                verbalClarityNeed = 34,
                pacingNeed = 84,
                evidenceCount = 4,
                updatedAtMillis = startMillis,
                summaryZh = "Sol 修复时需要先留空间。",
                summaryEn = "Sol needs space before repair.",
                promptCueZh = "私下、轻一点，不追问。",
                promptCueEn = "Keep it private and light; do not press.",
            ),
        ),
        null,
    )
}

internal fun liveSocialQaActionProofScenario(startMillis: Long): LiveSocialQaScenarioSeed {
    val friend = Friend(id = "10000000-0000-0000-0000-000000000401", name = "June", profession = "planner", personality = "responsible, sometimes overpromises", relationship = "friend", initialIntimacy = 50)
    val friend2 = Friend(id = "10000000-0000-0000-0000-000000000402", name = "Kai", profession = "chef", personality = "notices follow-through more than apologies", relationship = "friend", initialIntimacy = 50)
    val pairKey = socialPairKey(friend.id, friend2.id)
    // This is built the same way as the private-repair misunderstanding, but with a different
    // reason and a ten-hour offset.
    val misunderstanding = SocialWorldMisunderstanding(
        pairKey = pairKey,
        actorId = friend.id,
        targetId = friend2.id,
        reason = "missed_promise",
        openedAtMillis = startMillis - TimeUnit.HOURS.toMillis(10),
        lastUpdatedAtMillis = startMillis - TimeUnit.HOURS.toMillis(10),
    )
    return LiveSocialQaScenarioSeed(
        "action-proof",
        listOf(friend, friend2),
        emptyList(),
        mapOf(pairKey to SocialRelationAxes(trust = 64, warmth = 46, tension = 10, rivalry = 18)),
        emptyMap(),
        emptyList(),
        mapOf(misunderstanding.key to misunderstanding),
        emptyList(),
        emptyMap(),
        emptyMap(),
        emptyMap(),
        mapOf(
            friend2.id to SocialStyleProfile(
                friendId = friend2.id,
                attachmentStyle = AttachmentBoundaryStyle.ActionProof,
                repairPreference = SocialRepairPreference.ActionProof,
                publicPressureTolerance = 44,
                spaceNeed = 42,
                actionProofNeed = 92,
                verbalClarityNeed = 40,
                pacingNeed = 58,
                evidenceCount = 4,
                updatedAtMillis = startMillis,
                summaryZh = "Kai 更相信行动兑现。",
                summaryEn = "Kai trusts concrete follow-through.",
                promptCueZh = "用行动修复。",
                promptCueEn = "Repair through action.",
            ),
        ),
        null,
    )
}

internal fun liveSocialQaDefaultVisibleText(
    candidate: SocialWorldCandidate,
    friends: List<Friend>,
): String {
    val actorName = friends.firstOrNull { it.id == candidate.actorId }?.name ?: "Someone"
    val targetName = friends.firstOrNull { it.id == candidate.targetId }?.name ?: "you"
    // The when has no else branch, so each candidate kind needs its own branch here; actorName is
    // used only by OffscreenBeat.
    return when (candidate.kind) {
        SocialWorldCandidateKind.RepairAttempt -> "$targetName, no worries. I got what you meant."
        SocialWorldCandidateKind.Misunderstanding -> "I think that came out sharper than intended. Let's keep it easy."
        SocialWorldCandidateKind.SharedMemory -> "That reminded me of the thing we handled last week."
        SocialWorldCandidateKind.TriadicRipple -> "Wait, that sounded like your old bit with $targetName."
        SocialWorldCandidateKind.OffscreenBeat -> "$actorName kept the small promise and handled their part quietly."
    }
}

internal fun liveSocialQaMembersFor(
    candidate: SocialWorldCandidate,
    friends: List<Friend>,
    groupChats: List<GroupChat>,
): List<Friend> {
    // Group member ids that are not in friends are dropped, so a group whose members are all
    // unknown counts as empty and falls through.
    val group = candidate.groupChatId?.let { id -> groupChats.firstOrNull { it.id == id } }
    val groupMembers = group?.memberIds?.toSet()
        ?.let { ids -> friends.filter { it.id in ids } }
        .orEmpty()
    if (groupMembers.isNotEmpty()) return groupMembers
    // Fall back to the candidate's participants, then to everyone.
    val ids = listOfNotNull(candidate.actorId, candidate.targetId, candidate.witnessId).toSet()
    // Example: actorId A, targetId B and witnessId null give {A, B}. If neither id is among
    // friends, the filter is empty and every friend is returned, so the result is empty only when
    // friends is empty.
    return friends.filter { it.id in ids }.ifEmpty { friends }
}

private fun liveSocialQaStabilizeNarrative(
    pairKey: String,
    narratives: Map<String, SocialRelationshipNarrative>,
    now: Long,
): Map<String, SocialRelationshipNarrative> {
    // If the pair has no narrative, the same map is returned unchanged and no narrative is
    // created.
    val narrative = narratives[pairKey] ?: return narratives
    // Adding the pair to the map replaces only this pair's entry; the copy keeps every other
    // narrative field and changes only the posture and lastUpdatedAtMillis.
    return narratives + (
        pairKey to narrative.copy(
            posture = SocialRelationshipPosture.Stable,
            lastUpdatedAtMillis = now,
        )
        )
}

private fun liveSocialQaRemoveConsumedTriggerEpisodes(
    candidate: SocialWorldCandidate,
    episodes: Map<String, List<RelationshipEpisode>>,
): Map<String, List<RelationshipEpisode>> {
    // With no trigger ids, the original map is returned as is, so no entry is added for the pair.
    if (candidate.triggerEpisodeIds.isEmpty()) return episodes
    val pairEpisodes = episodes[candidate.pairKey].orEmpty()
    // Example: {k: [e1, e2]} with trigger ids [e1] gives {k: [e2]}. If the pair had no episodes,
    // the result gains an empty list under candidate.pairKey.
    return episodes + (
        candidate.pairKey to pairEpisodes.filterNot { episode ->
            episode.id in candidate.triggerEpisodeIds
        }
        )
}

/*
 * Advances a simulated social world among the user's friends by one step and selects stored world
 * candidates for display. The main step first prunes expired, consumed or orphaned candidates,
 * misunderstandings, arcs, actions, norm decisions and timeline entries. It then may propose one
 * candidate, trying repair, narrative, misunderstanding and shared memory in that order. A
 * proposal passes the norm evaluator before it is kept, and the action pass and a simulation
 * evaluation then run over the merged state. Every step writes to shared mutable lists in the main
 * function, so later steps see the decisions and timeline entries that earlier steps added.
 */
// Prunes stale social-world state, proposes at most one new candidate through the norm check,
// advances pending social actions and returns the combined result.
fun advanceSocialWorld(
    friends: List<Friend>,
    groupChats: List<GroupChat>,
    relationAxes: Map<String, SocialRelationAxes>,
    episodes: Map<String, List<RelationshipEpisode>>,
    candidates: List<SocialWorldCandidate>,
    misunderstandings: Map<String, SocialWorldMisunderstanding>,
    actionCandidates: List<SocialActionCandidate>,
    narratives: Map<String, SocialRelationshipNarrative>,
    arcs: Map<String, SocialRelationshipArc>,
    cooldowns: Map<String, SocialMisunderstandingCooldown>,
    normDecisions: List<SocialNormDecision>,
    debugTimeline: List<SocialDebugTimelineEntry>,
    userRelationshipStates: Map<String, UserAIRelationshipState>,
    socialStyleProfiles: Map<String, SocialStyleProfile>,
    lastCandidateAtMillis: Long?,
    nowMillis: Long,
    tuningProfile: SocialCadenceTuningProfile,
): SocialWorldAdvanceResult {
    val maxStoredCandidates = tuningProfile.normalizedMaxStoredCandidates
    val friendIds = friends.map { it.id }.toSet()
    // Keeps only candidates that are unexpired, unconsumed and between two current friends,
    // ordered by earliest notBeforeMillis and then by higher score. For example, two candidates
    // both due at 100 with scores 0.5 and 0.9 end up in the order 0.9, 0.5. A candidate whose
    // expiresAtMillis equals nowMillis is dropped because the test is strict.
    val keptCandidates = candidates
        .filter { it.expiresAtMillis > nowMillis && it.consumedAtMillis == null && it.actorId in friendIds && it.targetId in friendIds }
        .sortedWith(compareBy<SocialWorldCandidate> { it.notBeforeMillis }.thenByDescending { it.score })
        .take(maxStoredCandidates)
        .toMutableList()
    var updatedMisunderstandings = normalizedSocialWorldMisunderstandings(
        misunderstandings = misunderstandings,
        friendIds = friendIds,
        nowMillis = nowMillis,
    ).toMutableMap()
    var updatedArcs = advanceRelationshipArcs(
        arcs = arcs,
        narratives = narratives,
        cooldowns = cooldowns,
        nowMillis = nowMillis,
    ).filterValues { arc ->
        val ids = socialWorldPairIds(arc.pairKey) ?: return@filterValues false
        ids.first in friendIds && ids.second in friendIds
    }.toMutableMap()
    val accepted = mutableListOf<SocialWorldCandidate>()
    val beforeActionCandidates = actionCandidates
        .filter { it.expiresAtMillis > nowMillis && it.consumedAtMillis == null }
        .sortedBy { it.notBeforeMillis }
        .toMutableList()
    // The 14-day cutoff is inclusive: a decision exactly 14 days old is kept, and one a
    // millisecond older is dropped.
    val decisions = normDecisions
        .filter { nowMillis - it.createdAtMillis <= TimeUnit.DAYS.toMillis(14) }
        .toMutableList()
    val timeline = debugTimeline
        .filter { nowMillis - it.createdAtMillis <= TimeUnit.DAYS.toMillis(14) }
        .toMutableList()
    // Adds a timeline entry for each retained decision that has none, matching on relatedId, and
    // stamps it with the decision's own creation time rather than now.
    decisions.forEach { decision ->
        if (timeline.none { it.relatedId == decision.id }) {
            timeline += SocialDebugTimelineEntry(
                kind = SocialDebugTimelineKind.NormDecision,
                pairKey = decision.pairKey,
                actorId = decision.actorId,
                targetId = decision.targetId,
                relatedId = decision.id,
                summaryZh = "${decision.decision}: ${decision.reasonZh}",
                summaryEn = "${decision.decision}: ${decision.reasonEn}",
                createdAtMillis = decision.createdAtMillis,
            )
        }
    }
    val newActionCandidates = mutableListOf<SocialActionCandidate>()
    // Moves to nowMillis only when a candidate is accepted, so a suppressed or absent proposal
    // returns the previous cooldown anchor unchanged.
    var nextLastCandidateAt = lastCandidateAtMillis

    // Evaluates against keptCandidates and decisions as they stand, including decisions added
    // earlier in this call. It always logs the NormDecision entry and logs CandidateCreated only
    // when the candidate is not suppressed.
    fun acceptCandidate(candidate: SocialWorldCandidate): Boolean {
        val decision = socialNormEvaluateCandidate(candidate, keptCandidates, decisions, nowMillis)
        decisions += decision
        timeline += SocialDebugTimelineEntry(
            kind = SocialDebugTimelineKind.NormDecision,
            pairKey = candidate.pairKey,
            actorId = candidate.actorId,
            targetId = candidate.targetId,
            relatedId = decision.id,
            summaryZh = "${decision.decision}: ${decision.reasonZh}",
            summaryEn = "${decision.decision}: ${decision.reasonEn}",
            createdAtMillis = nowMillis,
        )
        if (decision.decision == SocialNormDecisionKind.Suppressed) return false
        timeline += SocialDebugTimelineEntry(
            kind = SocialDebugTimelineKind.CandidateCreated,
            pairKey = candidate.pairKey,
            actorId = candidate.actorId,
            targetId = candidate.targetId,
            relatedId = candidate.id,
            summaryZh = candidate.summaryZh,
            summaryEn = candidate.summaryEn,
            createdAtMillis = nowMillis,
        )
        return true
    }

    // Proposes only with at least two friends, free room in the store, and either no earlier
    // candidate or a global cooldown that has elapsed since it. Because of the room check, the one
    // insertion below cannot push the store past its cap.
    if (friends.size >= 2 &&
        keptCandidates.size < maxStoredCandidates &&
        (lastCandidateAtMillis == null || nowMillis - lastCandidateAtMillis >= globalCandidateCooldownMillis(tuningProfile))
    ) {
        val repairCandidate = socialWorldRepairCandidate(
            friends = friends,
            groupChats = groupChats,
            relationAxes = relationAxes,
            misunderstandings = updatedMisunderstandings,
            existingCandidates = keptCandidates,
            arcs = updatedArcs,
            socialStyleProfiles = socialStyleProfiles,
            nowMillis = nowMillis,
            tuningProfile = tuningProfile,
        )
        // Each generator runs only if the previous ones produced nothing, so at most one of
        // repair, narrative or misunderstanding yields a candidate.
        val narrativeCandidate = if (repairCandidate == null) {
            socialWorldNarrativeCandidate(
                friends = friends,
                groupChats = groupChats,
                relationAxes = relationAxes,
                narratives = narratives,
                existingCandidates = keptCandidates,
                arcs = updatedArcs,
                socialStyleProfiles = socialStyleProfiles,
                nowMillis = nowMillis,
                tuningProfile = tuningProfile,
            )
        } else {
            null
        }
        val candidateMisunderstanding = if (repairCandidate == null && narrativeCandidate == null) {
            socialWorldMisunderstandingCandidate(
                friends = friends,
                groupChats = groupChats,
                relationAxes = relationAxes,
                episodes = episodes,
                misunderstandings = updatedMisunderstandings,
                existingCandidates = keptCandidates,
                cooldowns = cooldowns,
                arcs = updatedArcs,
                socialStyleProfiles = socialStyleProfiles,
                nowMillis = nowMillis,
                tuningProfile = tuningProfile,
            )
        } else {
            null
        }
        val candidate = repairCandidate?.first
            ?: narrativeCandidate
            ?: candidateMisunderstanding?.first
        // Only repair and misunderstanding results carry a misunderstanding to store. A narrative
        // pick leaves this null, so no misunderstanding changes.
        val candidateMisunderstandingPair = repairCandidate ?: candidateMisunderstanding
        // Shared memory is tried only as the last fallback. Its acceptance never touches
        // misunderstandings.
        val sharedMemoryCandidate = if (candidate == null) {
            socialWorldSharedMemoryCandidate(
                friends = friends,
                groupChats = groupChats,
                relationAxes = relationAxes,
                episodes = episodes,
                existingCandidates = keptCandidates,
                arcs = updatedArcs,
                socialStyleProfiles = socialStyleProfiles,
                nowMillis = nowMillis,
                tuningProfile = tuningProfile,
            )
        } else {
            null
        }
        if (candidate != null) {
            // A suppressed candidate leaves the cadence untouched.
            if (acceptCandidate(candidate)) {
                // Inserting at the front is temporary, because the re-sort at refreshedCandidates
                // restores the notBefore and score order.
                keptCandidates.add(0, candidate)
                accepted += candidate
                candidateMisunderstandingPair?.second?.let { misunderstanding ->
                    updatedMisunderstandings[misunderstanding.key] = misunderstanding
                }
                relationshipArcRegisterCandidate(candidate, updatedArcs, nowMillis)
                nextLastCandidateAt = nowMillis
            }
        } else if (sharedMemoryCandidate != null && acceptCandidate(sharedMemoryCandidate)) {
            keptCandidates.add(0, sharedMemoryCandidate)
            accepted += sharedMemoryCandidate
            relationshipArcRegisterCandidate(sharedMemoryCandidate, updatedArcs, nowMillis)
            nextLastCandidateAt = nowMillis
        }
    }

    // Runs on the unconsumed, unexpired actions and on misunderstandings that include any one just
    // stored, so a new misunderstanding can already drive actions in this same step.
    val actionResult = advanceSocialActions(
        friends = friends,
        misunderstandings = updatedMisunderstandings,
        existingActions = beforeActionCandidates,
        socialStyleProfiles = socialStyleProfiles,
        nowMillis = nowMillis,
        tuningProfile = tuningProfile,
    )
    val actions = actionResult.actionCandidates.toMutableList()
    newActionCandidates += actionResult.newActionCandidates
    decisions += actionResult.normDecisions
    // Norm decisions from the action pass are logged with nowMillis, unlike the backfill above,
    // which keeps each decision's original time.
    actionResult.normDecisions.forEach { decision ->
        timeline += SocialDebugTimelineEntry(
            kind = SocialDebugTimelineKind.NormDecision,
            pairKey = decision.pairKey,
            actorId = decision.actorId,
            targetId = decision.targetId,
            relatedId = decision.id,
            summaryZh = "${decision.decision}: ${decision.reasonZh}",
            summaryEn = "${decision.decision}: ${decision.reasonEn}",
            createdAtMillis = nowMillis,
        )
    }
    timeline += actionResult.timeline

    // Re-sorts with the same ordering as the initial filter and trims to the cap again, so
    // candidates are returned in a stable order.
    val refreshedCandidates = keptCandidates
        .sortedWith(compareBy<SocialWorldCandidate> { it.notBeforeMillis }.thenByDescending { it.score })
        .take(maxStoredCandidates)
        .toMutableList()
    // Sees the final candidates, actions, decisions and timeline, but runs before its own summary
    // entry is appended to the timeline.
    val simulationResult = evaluateSocialSimulation(
        refreshedCandidates,
        actions,
        decisions,
        timeline,
        nowMillis,
    )
    // Keyed by nowMillis, and records the evaluator's notes joined by spaces in both languages.
    timeline += SocialDebugTimelineEntry(
        kind = SocialDebugTimelineKind.SimulationEvaluated,
        relatedId = "social-simulation-$nowMillis",
        summaryZh = simulationResult.notesZh.joinToString(" "),
        summaryEn = simulationResult.notesEn.joinToString(" "),
        createdAtMillis = nowMillis,
    )

    // The arguments are positional, so their order must match the result constructor. Decisions
    // are cut to the 80 newest and timeline entries to the 120 newest, after all additions.
    return SocialWorldAdvanceResult(
        refreshedCandidates,
        accepted,
        actions,
        newActionCandidates,
        updatedMisunderstandings,
        updatedArcs,
        decisions
            .sortedByDescending { it.createdAtMillis }
            .take(80),
        timeline
            .sortedByDescending { it.createdAtMillis }
            .take(120),
        userRelationshipStates,
        simulationResult,
        nextLastCandidateAt,
        nowMillis,
    )
}

/**
 * Picks the candidate ready now on the given surface: unconsumed, with notBeforeMillis ≤ now <
 * expiresAtMillis. A null groupChatId or friendId means no filter, and friendId matches the actor
 * only. The highest score wins, and among equal scores the earliest created wins. For example,
 * scores 0.8 created at 5 and 0.8 created at 3 give the one created at 3. Returns null when
 * nothing qualifies.
 */
fun dueSocialWorldCandidate(
    candidates: List<SocialWorldCandidate>,
    surface: SocialWorldSurface,
    groupChatId: String? = null,
    friendId: String? = null,
    nowMillis: Long = System.currentTimeMillis(),
): SocialWorldCandidate? {
    return candidates
        .filter {
            it.surface == surface &&
                it.consumedAtMillis == null &&
                it.notBeforeMillis <= nowMillis &&
                it.expiresAtMillis > nowMillis &&
                (groupChatId == null || it.groupChatId == groupChatId) &&
                (friendId == null || it.actorId == friendId)
        }
        .sortedWith(compareByDescending<SocialWorldCandidate> { it.score }.thenBy { it.createdAtMillis })
        .firstOrNull()
}

/**
 * Builds a scene plan with the surface fixed to GroupChat, so the candidate's own surface is not
 * consulted here.
 */
internal fun composeSocialWorldGroupScene(
    candidate: SocialWorldCandidate,
    members: List<Friend>,
    isEnglish: Boolean,
    socialStyleProfiles: Map<String, SocialStyleProfile> = emptyMap(),
): SocialWorldScenePlan = buildSocialWorldScenePlan(
    candidate = candidate,
    members = members,
    surface = SocialWorldSurface.GroupChat,
    isEnglish = isEnglish,
    socialStyleProfiles = socialStyleProfiles,
)

/*
 * Builds a moment-surface scene plan from a candidate, its author and members, and picks one of
 * several translated debug strings by normalized language code.
 */
internal fun composeSocialWorldMomentScene(
    candidate: SocialWorldCandidate,
    author: Friend,
    members: List<Friend>,
    isEnglish: Boolean,
    socialStyleProfiles: Map<String, SocialStyleProfile>
): SocialWorldScenePlan {
    // The author goes first, so distinctBy keeps the author's entry when members repeat that id.
    val deduped = (listOf(author) + members).distinctBy { it.id }
    return buildSocialWorldScenePlan(
        candidate = candidate,
        members = deduped,
        surface = SocialWorldSurface.Moment,
        isEnglish = isEnglish,
        socialStyleProfiles = socialStyleProfiles
    )
}

/**
 * Any normalized code outside the six listed falls back to the en text.
 */
private fun localizedDebugText(
    languageCode: String,
    zh: String,
    en: String,
    ja: String,
    ko: String,
    fr: String,
    it: String,
    ar: String
): String = when (normalizeAppLanguageCode(languageCode)) {
    "zh" -> zh
    "ja" -> ja
    "ko" -> ko
    "fr" -> fr
    "it" -> it
    "ar" -> ar
    else -> en
}

/*
 * Turns the app's friends, group chats and social runtime state into one debug snapshot made of
 * titled sections of items. The function works in a fixed sequence of steps, one per section.
 * First it resolves a localized title for the section. Then it sorts one runtime collection so the
 * output order is fixed, maps each entry to an item, and passes the title and items to the append
 * helper. Every item gets a prefixed stableId, a short human title and detail line, and the whole
 * record serialized to JSON. Where the data allows, it also carries the friend ids and pair key it
 * concerns. Name lookups share one id-to-friend map, and all JSON goes through one pretty-printing
 * Gson instance.
 */
// Builds the social relationship debug snapshot: sorts friends, groups, relationship records and
// related runtime data into localized debug sections.
fun buildSocialRelationshipDebugSnapshot(
    friends: List<Friend>,
    groupChats: List<GroupChat>,
    runtime: RuntimeMetadata,
    languageCode: String
): SocialRelationshipDebugSnapshot {
    // One pretty-printing Gson instance serializes every item payload in every section, so all
    // payloadJson strings are indented multi-line JSON rather than compact single-line text.
    val gson = GsonBuilder().setPrettyPrinting().create()
    // This map from friend id to friend feeds every pair, directed and observer title below. With
    // duplicate ids, associateBy keeps the last friend in the list. An id missing from the map
    // makes the title fall back to the unknown label or to the raw id.
    val friendsById = friends.associateBy { it.id }
    val sections = mutableListOf<SocialRelationshipDebugSection>()
    // Each label call passes the same word in a fixed language order: Chinese, English, Japanese,
    // Korean, French, Italian, Arabic. A new label must keep that argument order. This one is
    // handed to every pair-title call as the text for a side that cannot be named.
    val unknownLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "未知", "unknown", "不明", "알 수 없음", "inconnu", "sconosciuto", "غير معروف")
    val membersLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "成员", "members", "メンバー", "구성원", "membres", "membri", "أعضاء")
    val scoreLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "分数", "score", "スコア", "점수", "score", "punteggio", "النقاط")
    val trustLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "信任", "trust", "信頼", "신뢰", "confiance", "fiducia", "الثقة")
    val tensionLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "紧张", "tension", "緊張", "긴장", "tension", "tensione", "التوتر")
    val readinessLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "就绪", "readiness", "準備度", "준비도", "préparation", "prontezza", "الجاهزية")
    val spamLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "刷屏", "spam", "過密", "스팸", "spam", "spam", "الإزعاج")
    // The repeat and spam labels appear in two sections, with different numbers behind them. The
    // simulation evaluation shows repetitionRisk and spamRisk, while the long-run report shows
    // repetitionPressure and spamPressure.
    val repeatLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "重复", "repeat", "重複", "반복", "répétition", "ripetizione", "التكرار")
    val leakLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "泄漏", "leak", "漏れ", "누수", "fuite", "perdita", "التسريب")
    val globalLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "全局", "global", "全体", "전체", "global", "globale", "عام")
    val pairLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "关系", "pair", "ペア", "관계", "paire", "coppia", "زوج")
    // The repair label also appears in three places: the tuning cooldown, the long-run
    // repairLagRisk and the misunderstanding cooldown repairCount.
    val repairLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "修复", "repair", "修復", "복구", "réparation", "riparazione", "إصلاح")
    val stabilityLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "稳定", "stability", "安定度", "안정도", "stabilité", "stabilità", "الاستقرار")
    val scenariosLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "场景", "scenarios", "シナリオ", "시나리오", "scénarios", "scenari", "السيناريوهات")
    val violationsLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "违规", "violations", "違反", "위반", "violations", "violazioni", "المخالفات")
    val coverageLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "覆盖", "coverage", "カバレッジ", "범위", "couverture", "copertura", "التغطية")
    val newLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "新增", "new", "新規", "신규", "nouveaux", "nuovi", "جديد")
    // In Chinese this label uses the same word as repairLabel, but it differs in the other
    // languages, so the two are kept as separate values. It is used only in the QA comparison
    // detail.
    val fixedLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "修复", "fixed", "修正済み", "수정됨", "corrigés", "corretti", "تم إصلاحه")
    val metricsLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "指标", "metrics", "指標", "지표", "métriques", "metriche", "المقاييس")
    val salienceLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "显著性", "salience", "顕著性", "현저성", "saillance", "salienza", "الأهمية")
    val budgetLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "预算", "budget", "予算", "예산", "budget", "budget", "الميزانية")
    val seesLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "看到", "sees", "が見る", "이(가) 봄", "voit", "vede", "يرى")
    // In French and Arabic this label reads the same as trustLabel. Only the confidence number in
    // perception items uses it.
    val confidenceLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "置信", "confidence", "信頼度", "신뢰도", "confiance", "confidenza", "الثقة")
    val debtLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "债务", "debt", "負債", "빚", "dette", "debito", "الدين")
    val forgivenessLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "原谅", "forgiveness", "許し", "용서", "pardon", "perdono", "المسامحة")
    // This string is the title of the single cadence tuning item, not a section title. The section
    // itself is titled by socialTuningTitle further down.
    val currentCadenceTuningTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "当前社交调参",
        "current cadence tuning",
        "現在の社交調整",
        "현재 소셜 튜닝",
        "réglage social actuel",
        "taratura sociale attuale",
        "الضبط الاجتماعي الحالي"
    )
    // These two texts come from the shared UI string keys instead of the inline seven-language
    // form. Only the live QA report title uses them, choosing one by the report's isPassing flag.
    val qaPassedText = localizedUiText("liveSocialQaPassed", languageCode)
    val qaFailedText = localizedUiText("liveSocialQaFailed", languageCode)
    val friendsTitle = localizedUiText("friends", languageCode)
    // Friends are ordered by lowercased name, so "alice" and "Bob" sort as a, b instead of putting
    // capitals first. sortedBy is stable, so names that match after lowercasing keep their input
    // order. The item is tied to the friend's own id, and detail shows that id so two friends with
    // the same name can be told apart.
    val friendItems = friends
        .sortedBy { it.name.lowercase() }
        .map { friend ->
            SocialRelationshipDebugItem(
                id = "friend-${friend.id}",
                title = friend.name,
                subtitle = friend.id,
                detail = gson.toJson(friend),
                friendIds = listOf(friend.id)
            )
        }
    // Sections reach the helper in the order of these append calls. Moving a block therefore moves
    // its section within the snapshot.
    buildSocialRelationshipDebugSnapshotAppend(sections, friendsTitle, friendItems)

    val groupChatTitle = localizedUiText("groupChat", languageCode)
    // Groups use the same case-insensitive name order as friends. The detail line is the member
    // count plus the members label, so three members read "3 members" in English. All member ids
    // become the related friend ids, with no check against the friend list.
    val groupItems = groupChats
        .sortedBy { it.name.lowercase() }
        .map { chat ->
            SocialRelationshipDebugItem(
                id = "group-${chat.id}",
                title = chat.name,
                subtitle = "${chat.memberIds.size} $membersLabel",
                detail = gson.toJson(chat),
                friendIds = chat.memberIds
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, groupChatTitle, groupItems)

    val relationshipAxesTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "关系轴",
        "Relationship axes",
        "関係軸",
        "관계 축",
        "Axes relationnels",
        "Assi relazione",
        "محاور العلاقة"
    )
    // toSortedMap orders the axes by pair key in ascending natural order, so the list does not
    // depend on the source map's iteration order. The pair key appears both as the raw detail and
    // as relatedPairKey, while the title turns it into names through friendsById.
    val axisItems = runtime.socialRelationAxes
        .toSortedMap()
        .map { (pairKey, axis) ->
            SocialRelationshipDebugItem(
                id = "axes-$pairKey",
                title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, pairKey),
                subtitle = pairKey,
                detail = gson.toJson(axis),
                friendIds = buildSocialRelationshipDebugSnapshotPairIds(pairKey),
                pairKey = pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, relationshipAxesTitle, axisItems)

    val episodesTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "关系事件",
        "Relationship episodes",
        "関係エピソード",
        "관계 에피소드",
        "Épisodes relationnels",
        "Episodi relazione",
        "حلقات العلاقة"
    )
    // Episodes are grouped first by pair key in ascending order, and only within each pair are
    // they sorted newest first by createdAt. The section is therefore not globally chronological.
    // With pairs "a" and "b", an old episode of "a" still comes before a new episode of "b". The
    // actor and target ids are passed along with the pair key, so the related friends include
    // them.
    val episodeItems = runtime.socialRelationshipEpisodes
        .toSortedMap()
        .flatMap { (pairKey, episodes) ->
            episodes
                .sortedByDescending { it.createdAt }
                .map { episode ->
                    SocialRelationshipDebugItem(
                        id = "episode-${episode.id}",
                        title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, pairKey),
                        subtitle = "${episode.eventType} | ${episode.visibility}",
                        detail = gson.toJson(episode),
                        friendIds = buildSocialRelationshipDebugSnapshotPairIds(pairKey, listOf(episode.actorId, episode.targetId)),
                        pairKey = pairKey
                    )
                }
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, episodesTitle, episodeItems)

    val worldCandidatesTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "世界候选事件",
        "World candidate events",
        "世界候補イベント",
        "세계 후보 사건",
        "Événements candidats du monde",
        "Eventi candidati mondo",
        "أحداث العالم المرشحة"
    )
    // World candidates form one flat list sorted newest first by createdAtMillis. Equal timestamps
    // keep input order because the sort is stable. Any of actor, target and witness can be null,
    // and listOfNotNull drops the missing ones before they go with the pair key.
    val worldCandidateItems = runtime.socialWorldCandidates
        .sortedByDescending { it.createdAtMillis }
        .map { candidate ->
            SocialRelationshipDebugItem(
                id = "candidate-${candidate.id}",
                title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, candidate.pairKey),
                subtitle = "${candidate.kind} | ${candidate.surface} | $scoreLabel ${candidate.score}",
                detail = gson.toJson(candidate),
                friendIds = buildSocialRelationshipDebugSnapshotPairIds(
                    candidate.pairKey,
                    listOfNotNull(candidate.actorId, candidate.targetId, candidate.witnessId)
                ),
                pairKey = candidate.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, worldCandidatesTitle, worldCandidateItems)

    val actionCandidatesTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "行动候选",
        "Action candidates",
        "行動候補",
        "행동 후보",
        "Actions candidates",
        "Azioni candidate",
        "الأفعال المرشحة"
    )
    // Action candidates are titled as a direction from actor to target instead of by pair, so the
    // title reflects who acts on whom. Both ids go in a plain listOf here, unlike the nullable
    // witness handling in the world candidate section.
    val actionCandidateItems = runtime.socialActionCandidates
        .sortedByDescending { it.createdAtMillis }
        .map { candidate ->
            SocialRelationshipDebugItem(
                id = "action-candidate-${candidate.id}",
                title = buildSocialRelationshipDebugSnapshotDirectedTitle(friendsById, candidate.actorId, candidate.targetId),
                subtitle = "${candidate.kind} | ${candidate.surface} | $scoreLabel ${candidate.score}",
                detail = gson.toJson(candidate),
                friendIds = buildSocialRelationshipDebugSnapshotPairIds(candidate.pairKey, listOf(candidate.actorId, candidate.targetId)),
                pairKey = candidate.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, actionCandidatesTitle, actionCandidateItems)

    val misunderstandingTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "误会状态",
        "Misunderstanding state",
        "誤解状態",
        "오해 상태",
        "État du malentendu",
        "Stato equivoco",
        "حالة سوء الفهم"
    )
    // Misunderstandings are ordered by map key but emitted as values only. The stableId then uses
    // the record's own key field, not the map key it was stored under.
    val misunderstandingItems = runtime.socialWorldMisunderstandings
        .toSortedMap()
        .values
        .map { record ->
            SocialRelationshipDebugItem(
                id = "misunderstanding-${record.key}",
                title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, record.pairKey),
                subtitle = "${record.status} | ${record.reason}",
                detail = gson.toJson(record),
                friendIds = buildSocialRelationshipDebugSnapshotPairIds(
                    record.pairKey,
                    listOfNotNull(record.actorId, record.targetId, record.witnessId)
                ),
                pairKey = record.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, misunderstandingTitle, misunderstandingItems)

    val normDecisionsTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "社交规范裁决",
        "Social norm decisions",
        "社交規範の裁定",
        "사회 규범 판정",
        "Décisions de normes sociales",
        "Decisioni norme sociali",
        "قرارات المعايير الاجتماعية"
    )
    // The title falls back in three steps. A pair key gives a pair title. Without one, an actor
    // and target that are both present give a directed title. Otherwise the scope's string form is
    // used, so a decision with a pair key, or with both ids, never shows its scope as the title.
    // The detail shows the decision and then the first non-null of candidateKind, actionKind and
    // scope. With candidateKind null and actionKind set, the action kind is shown.
    val normDecisionItems = runtime.socialNormDecisions
        .sortedByDescending { it.createdAtMillis }
        .map { decision ->
            SocialRelationshipDebugItem(
                id = "norm-decision-${decision.id}",
                title = decision.pairKey?.let {
                    buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, it)
                } ?: if (decision.actorId != null && decision.targetId != null) {
                    // Both ids were checked non-null in the condition just above, so this is the
                    // only path that builds a directed title for a norm decision.
                    buildSocialRelationshipDebugSnapshotDirectedTitle(friendsById, decision.actorId, decision.targetId)
                } else {
                    decision.scope.toString()
                },
                subtitle = "${decision.decision} | ${decision.candidateKind ?: decision.actionKind ?: decision.scope}",
                detail = gson.toJson(decision),
                friendIds = buildSocialRelationshipDebugSnapshotPairIds(decision.pairKey ?: "", listOfNotNull(decision.actorId, decision.targetId)),
                pairKey = decision.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, normDecisionsTitle, normDecisionItems)

    val userStateTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "用户关系状态",
        "User relationship state",
        "ユーザー関係状態",
        "사용자 관계 상태",
        "État relationnel utilisateur",
        "Stato relazione utente",
        "حالة علاقة المستخدم"
    )
    // User states carry no timestamp in use here, so they sort by the English summary, with
    // friendId breaking ties. Two states with equal summaries then appear in friend id order. The
    // title is the friend's name, or the raw friendId when that friend is not in the list. The
    // detail shows posture plus the trust and tension axis values.
    val userStateItems = runtime.userRelationshipStates.values
        .sortedWith(
            compareBy<UserAIRelationshipState> { it.summaryEn }
                .thenBy { it.friendId }
        )
        .map { state ->
            SocialRelationshipDebugItem(
                id = "user-relationship-${state.friendId}",
                title = friendsById[state.friendId]?.name ?: state.friendId,
                subtitle = "${state.posture} | $trustLabel ${state.axes.trust} | $tensionLabel ${state.axes.tension}",
                detail = gson.toJson(state),
                friendIds = listOf(state.friendId)
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, userStateTitle, userStateItems)

    val debugTimelineTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "调试时间线",
        "Debug timeline",
        "デバッグタイムライン",
        "디버그 타임라인",
        "Chronologie de débogage",
        "Timeline debug",
        "الخط الزمني للتصحيح"
    )
    // Timeline entries use the same three-step title fallback as norm decisions: pair title, then
    // directed title, then the entry kind. The detail always shows kind and relatedId whichever
    // title was chosen. Entries sort newest first by createdAtMillis.
    val debugTimelineItems = runtime.socialDebugTimeline
        .sortedByDescending { it.createdAtMillis }
        .map { entry ->
            SocialRelationshipDebugItem(
                id = "debug-timeline-${entry.id}",
                title = entry.pairKey?.let {
                    buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, it)
                } ?: if (entry.actorId != null && entry.targetId != null) {
                    buildSocialRelationshipDebugSnapshotDirectedTitle(friendsById, entry.actorId, entry.targetId)
                } else {
                    entry.kind.toString()
                },
                subtitle = "${entry.kind} | ${entry.relatedId}",
                detail = gson.toJson(entry),
                friendIds = buildSocialRelationshipDebugSnapshotPairIds(entry.pairKey ?: "", listOfNotNull(entry.actorId, entry.targetId)),
                pairKey = entry.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, debugTimelineTitle, debugTimelineItems)

    val simulationTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "仿真评测",
        "Simulation evaluation",
        "シミュレーション評価",
        "시뮬레이션 평가",
        "Évaluation de simulation",
        "Valutazione simulazione",
        "تقييم المحاكاة"
    )
    // The evaluation is a single nullable value, so listOfNotNull yields zero or one item. Its
    // stableId embeds evaluatedAtMillis, so a new evaluation run gets a new id. No related friends
    // or pair key are set, because the evaluation covers the whole system.
    val simulationItems = listOfNotNull(runtime.socialSimulationEvaluation).map { evaluation ->
        SocialRelationshipDebugItem(
            id = "simulation-evaluation-${evaluation.evaluatedAtMillis}",
            title = "$readinessLabel ${evaluation.readinessScore}",
            subtitle = "$spamLabel ${evaluation.spamRisk} | $repeatLabel ${evaluation.repetitionRisk} | $leakLabel ${evaluation.internalLeakRisk}",
            detail = gson.toJson(evaluation)
        )
    }
    buildSocialRelationshipDebugSnapshotAppend(sections, simulationTitle, simulationItems)
    val socialTuningTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "社交调参",
        "Social tuning",
        "社交調整",
        "소셜 튜닝",
        "Réglage social",
        "Taratura sociale",
        "الضبط الاجتماعي"
    )
    // Unlike the sections around it, this one always holds exactly one item, since the tuning
    // profile is read without a null check. The detail shows the three normalized cooldowns with
    // an "h" suffix. For example, 6, 24 and 12 read "global 6h | pair 24h | repair 12h".
    val socialTuningItems = listOf(
        SocialRelationshipDebugItem(
            id = "social-cadence-tuning-profile",
            title = currentCadenceTuningTitle,
            subtitle = "$globalLabel ${runtime.socialCadenceTuningProfile.normalizedGlobalCandidateCooldownHours}h | $pairLabel ${runtime.socialCadenceTuningProfile.normalizedPairCandidateCooldownHours}h | $repairLabel ${runtime.socialCadenceTuningProfile.normalizedRepairCooldownHours}h",
            detail = gson.toJson(runtime.socialCadenceTuningProfile)
        )
    )
    buildSocialRelationshipDebugSnapshotAppend(sections, socialTuningTitle, socialTuningItems)
    val longRunTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "长期回放评测",
        "Long-run replay evaluation",
        "長期リプレイ評価",
        "장기 리플레이 평가",
        "Évaluation de relecture longue",
        "Valutazione replay lungo",
        "تقييم الإعادة طويلة المدى"
    )
    // This section also has zero or one item. The stableId is keyed by generatedAtMillis, and the
    // title leads with the stability score.
    val longRunItems = listOfNotNull(runtime.socialSystemTuningReport).map { report ->
        SocialRelationshipDebugItem(
            id = "social-system-tuning-${report.generatedAtMillis}",
            title = "$stabilityLabel ${report.stabilityScore}",
            subtitle = "$spamLabel ${report.spamPressure} | $repeatLabel ${report.repetitionPressure} | $repairLabel ${report.repairLagRisk}",
            detail = gson.toJson(report)
        )
    }
    buildSocialRelationshipDebugSnapshotAppend(sections, longRunTitle, longRunItems)
    val liveQaReportTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "Live QA 报告",
        "Live QA report",
        "ライブQAレポート",
        "라이브 QA 보고서",
        "Rapport QA en direct",
        "Report QA live",
        "تقرير الاختبار المباشر"
    )
    // The QA report's stableId uses the simulated day count, so a 30-day run gets
    // "live-social-qa-30d". Two reports of equal length would share it. The coverage figure is
    // four counts joined by slashes in a fixed order: group chat scenes, moment scenes, private
    // actions, offscreen actions. For example, 4, 2, 7 and 1 show as "4/2/7/1".
    val liveQaReportItems = listOfNotNull(runtime.liveSocialQaReport).map { report ->
        SocialRelationshipDebugItem(
            id = "live-social-qa-${report.daysSimulated}d",
            title = "${if (report.isPassing) qaPassedText else qaFailedText} ${report.daysSimulated}d",
            subtitle = "$scenariosLabel ${report.scenarioReports.size} | $violationsLabel ${report.violations.size} | $coverageLabel ${report.coverage.groupChatSceneCount}/${report.coverage.momentSceneCount}/${report.coverage.privateActionCount}/${report.coverage.offscreenActionCount}",
            detail = gson.toJson(report)
        )
    }
    buildSocialRelationshipDebugSnapshotAppend(sections, liveQaReportTitle, liveQaReportItems)
    val liveQaComparisonTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "Live QA 基线对比",
        "Live QA baseline comparison",
        "ライブQAベースライン比較",
        "라이브 QA 기준 비교",
        "Comparaison de référence QA",
        "Confronto baseline QA",
        "مقارنة خط أساس الاختبار"
    )
    // The comparison verdict's string form is the title. The detail counts new risks, fixed risks
    // and threshold changes, each after its localized label.
    val liveQaComparisonItems = listOfNotNull(runtime.liveSocialQaComparison).map { comparison ->
        SocialRelationshipDebugItem(
            id = "live-social-qa-comparison-${comparison.generatedAtMillis}",
            title = comparison.verdict.toString(),
            subtitle = "$newLabel ${comparison.newRisks.size} | $fixedLabel ${comparison.fixedRisks.size} | $metricsLabel ${comparison.thresholdChanges.size}",
            detail = gson.toJson(comparison)
        )
    }
    buildSocialRelationshipDebugSnapshotAppend(sections, liveQaComparisonTitle, liveQaComparisonItems)
    val timestampsTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "调度时间戳",
        "Schedule timestamps",
        "スケジュール時刻",
        "스케줄 타임스탬프",
        "Horodatages de planification",
        "Timestamp pianificazione",
        "طوابع وقت الجدولة"
    )
    // Only the timestamps that are set become items, and they always appear in this listed order.
    // Each property name is used as stableId suffix, title and payload key alike. Renaming one
    // string therefore changes the item's id. The payload is a small key and value map, not a
    // runtime object.
    val timestampItems = listOfNotNull(
        runtime.socialWorldLastCandidateAt?.let { "socialWorldLastCandidateAt" to it },
        runtime.socialWorldLastTickAt?.let { "socialWorldLastTickAt" to it },
        runtime.socialMemoryLastConsolidatedAt?.let { "socialMemoryLastConsolidatedAt" to it },
        runtime.privateBeliefLastExchangeAt?.let { "privateBeliefLastExchangeAt" to it }
    ).map { (key, value) ->
        SocialRelationshipDebugItem(
            id = "date-$key",
            title = key,
            subtitle = value.toString(),
            detail = gson.toJson(mapOf("key" to key, "value" to value))
        )
    }
    buildSocialRelationshipDebugSnapshotAppend(sections, timestampsTitle, timestampItems)

    val sharedMemoryTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "共同记忆片段",
        "Shared memory fragments",
        "共有記憶断片",
        "공유 기억 조각",
        "Fragments de mémoire partagée",
        "Frammenti memoria condivisa",
        "شذرات الذاكرة المشتركة"
    )
    // Shared memory fragments sort newest first by when they ended (endedAtMillis), not when they
    // began. Only the pair key supplies related friends, because fragments are passed no actor or
    // target ids here.
    val sharedMemoryItems = runtime.socialMemoryFragments
        .sortedByDescending { it.endedAtMillis }
        .map { fragment ->
            SocialRelationshipDebugItem(
                id = "memory-fragment-${fragment.id}",
                title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, fragment.pairKey),
                subtitle = "${fragment.dominantEventType} | $salienceLabel ${fragment.salience}",
                detail = gson.toJson(fragment),
                friendIds = buildSocialRelationshipDebugSnapshotPairIds(fragment.pairKey),
                pairKey = fragment.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, sharedMemoryTitle, sharedMemoryItems)

    val narrativeTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "关系叙事",
        "Relationship narrative",
        "関係ナラティブ",
        "관계 서사",
        "Récit relationnel",
        "Narrazione relazione",
        "سرد العلاقة"
    )
    // Narratives are ordered by pair key, like axes and arcs. The detail shows only the summary's
    // posture, and the full summary is in the JSON payload.
    val narrativeItems = runtime.socialRelationshipNarratives
        .toSortedMap()
        .map { (pairKey, summary) ->
            SocialRelationshipDebugItem(
                id = "narrative-$pairKey",
                title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, pairKey),
                subtitle = summary.posture.toString(),
                detail = gson.toJson(summary),
                friendIds = buildSocialRelationshipDebugSnapshotPairIds(pairKey),
                pairKey = pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, narrativeTitle, narrativeItems)

    val misunderstandingCooldownTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "误会冷却",
        "Misunderstanding cooldown",
        "誤解クールダウン",
        "오해 쿨다운",
        "Délai du malentendu",
        "Cooldown equivoco",
        "تهدئة سوء الفهم"
    )
    // Cooldown records are sorted by map key and emitted as values, like misunderstandings. The
    // longer "misunderstanding-cooldown-" prefix keeps their stableIds apart from the
    // misunderstanding section's ids. The detail pairs the reason with the repair count.
    val misunderstandingCooldownItems = runtime.socialMisunderstandingCooldowns
        .toSortedMap()
        .values
        .map { record ->
            SocialRelationshipDebugItem(
                id = "misunderstanding-cooldown-${record.key}",
                title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, record.pairKey),
                subtitle = "${record.reason} | $repairLabel ${record.repairCount}",
                detail = gson.toJson(record),
                friendIds = buildSocialRelationshipDebugSnapshotPairIds(record.pairKey),
                pairKey = record.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, misunderstandingCooldownTitle, misunderstandingCooldownItems)

    val arcTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "关系弧线",
        "Relationship arc",
        "関係アーク",
        "관계 아크",
        "Arc relationnel",
        "Arco relazione",
        "قوس العلاقة"
    )
    // Arcs follow the pair-key ordering of axes and narratives. The detail shows the arc phase and
    // the remaining budget.
    val arcItems = runtime.socialRelationshipArcs
        .toSortedMap()
        .map { (pairKey, arc) ->
            SocialRelationshipDebugItem(
                id = "arc-$pairKey",
                title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, pairKey),
                subtitle = "${arc.phase} | $budgetLabel ${arc.budgetRemaining}",
                detail = gson.toJson(arc),
                friendIds = buildSocialRelationshipDebugSnapshotPairIds(pairKey),
                pairKey = pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, arcTitle, arcItems)

    val perceptionTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "主观感知",
        "Subjective perception",
        "主観的認知",
        "주관적 인식",
        "Perception subjective",
        "Percezione soggettiva",
        "الإدراك الذاتي"
    )
    // The perception title has three parts: the observer's name (or raw observerId when unknown),
    // the localized "sees" word, and the pair title of what is observed. Records sort newest first
    // by observedAtMillis. The observer is added to the related friends alongside the pair.
    val perceptionItems = runtime.socialPerceptionRecords
        .sortedByDescending { it.observedAtMillis }
        .map { record ->
            SocialRelationshipDebugItem(
                id = "perception-${record.id}",
                title = "${friendsById[record.observerId]?.name ?: record.observerId} $seesLabel ${buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, record.pairKey)}",
                subtitle = "${record.access} | ${record.valence} | $confidenceLabel ${record.confidence}",
                detail = gson.toJson(record),
                friendIds = buildSocialRelationshipDebugSnapshotPairIds(record.pairKey, listOf(record.observerId)),
                pairKey = record.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, perceptionTitle, perceptionItems)

    val clarificationTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "私下澄清",
        "Private clarification",
        "私的な確認",
        "사적 해명",
        "Clarification privée",
        "Chiarimento privato",
        "توضيح خاص"
    )
    // Private clarifications sort newest first by createdAtMillis. Both the observer and the
    // counterpart are passed as extra related ids, next to the pair key.
    val clarificationItems = runtime.privateBeliefExchanges
        .sortedByDescending { it.createdAtMillis }
        .map { exchange ->
            SocialRelationshipDebugItem(
                id = "private-belief-${exchange.id}",
                title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, exchange.pairKey),
                subtitle = "${exchange.status} | $scoreLabel ${exchange.score}",
                detail = gson.toJson(exchange),
                friendIds = buildSocialRelationshipDebugSnapshotPairIds(exchange.pairKey, listOf(exchange.observerId, exchange.counterpartId)),
                pairKey = exchange.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, clarificationTitle, clarificationItems)

    val disclosureTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "披露边界",
        "Disclosure boundary",
        "開示境界",
        "공개 경계",
        "Limite de divulgation",
        "Confine divulgazione",
        "حد الإفصاح"
    )
    // Boundaries are sorted by map key and titled as a direction from source to recipient, because
    // disclosure runs one way. The stableId uses the boundary's storageKey, not the map key.
    val disclosureItems = runtime.trustDisclosureBoundaries
        .toSortedMap()
        .values
        .map { boundary ->
            SocialRelationshipDebugItem(
                id = "trust-boundary-${boundary.storageKey}",
                title = buildSocialRelationshipDebugSnapshotDirectedTitle(friendsById, boundary.sourceId, boundary.recipientId),
                subtitle = "${boundary.allowedDisclosure} | $trustLabel ${boundary.trustScore}",
                detail = gson.toJson(boundary),
                friendIds = buildSocialRelationshipDebugSnapshotPairIds(boundary.pairKey, listOf(boundary.sourceId, boundary.recipientId)),
                pairKey = boundary.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, disclosureTitle, disclosureItems)

    val repairIntentionTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "修复意图",
        "Repair intention",
        "修復意図",
        "복구 의도",
        "Intention de réparation",
        "Intenzione riparazione",
        "نية الإصلاح"
    )
    // Repair intentions are ordered newest first by updatedAtMillis rather than a creation time. A
    // recently changed intention therefore rises to the top even if it was created long ago.
    val repairIntentionItems = runtime.repairIntentions
        .sortedByDescending { it.updatedAtMillis }
        .map { intention ->
            SocialRelationshipDebugItem(
                id = "repair-intention-${intention.id}",
                title = buildSocialRelationshipDebugSnapshotDirectedTitle(friendsById, intention.actorId, intention.targetId),
                subtitle = "${intention.status} | ${intention.strategy}",
                detail = gson.toJson(intention),
                friendIds = buildSocialRelationshipDebugSnapshotPairIds(intention.pairKey, listOf(intention.actorId, intention.targetId)),
                pairKey = intention.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, repairIntentionTitle, repairIntentionItems)

    val repairDebtTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "修复债务",
        "Repair debt",
        "修復負債",
        "복구 부채",
        "Dette de réparation",
        "Debito riparazione",
        "دين الإصلاح"
    )
    // Repair debts are sorted by map key and keyed by storageKey, like disclosure boundaries. The
    // detail shows the debt score next to the forgiveness readiness of the same actor-to-target
    // direction.
    val repairDebtItems = runtime.repairDebts
        .toSortedMap()
        .values
        .map { debt ->
            SocialRelationshipDebugItem(
                id = "repair-debt-${debt.storageKey}",
                title = buildSocialRelationshipDebugSnapshotDirectedTitle(friendsById, debt.actorId, debt.targetId),
                subtitle = "$debtLabel ${debt.debtScore} | $forgivenessLabel ${debt.forgivenessReadiness}",
                detail = gson.toJson(debt),
                friendIds = buildSocialRelationshipDebugSnapshotPairIds(debt.pairKey, listOf(debt.actorId, debt.targetId)),
                pairKey = debt.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, repairDebtTitle, repairDebtItems)

    // The mutable list built above is handed to the snapshot. The sections appear in the order
    // their blocks ran, from friends first to repair debts last.
    return SocialRelationshipDebugSnapshot(sections = sections)
}

/**
 * Adds a section with the given title and items; a section with no items is left out.
 */
private fun buildSocialRelationshipDebugSnapshotAppend(
    sections: MutableList<SocialRelationshipDebugSection>,
    title: String,
    items: List<SocialRelationshipDebugItem>
) {
    if (items.isNotEmpty()) {
        sections += SocialRelationshipDebugSection(title = title, items = items)
    }
}

/**
 * Picks the label for the language code, arguments in the order zh, en, ja, ko, fr, it, ar.
 */
private fun buildSocialRelationshipDebugSnapshotText(
    languageCode: String,
    zh: String,
    en: String,
    ja: String,
    ko: String,
    fr: String,
    it: String,
    ar: String
): String = localizedDebugText(languageCode, zh, en, ja, ko, fr, it, ar)

/**
 * Names both sides of a "|" pair key, e.g. "Ava / Mika"; a side with no known friend shows
 * unknownLabel.
 */
private fun buildSocialRelationshipDebugSnapshotPairTitle(
    unknownLabel: String,
    friendsById: Map<String, Friend>,
    pairKey: String
): String = pairKey.split("|").joinToString(" / ") { friendsById[it]?.name ?: unknownLabel }

/**
 * The ids in the pair key followed by the extra ids, blanks dropped and each id once.
 */
private fun buildSocialRelationshipDebugSnapshotPairIds(
    pairKey: String,
    extraIds: List<String> = emptyList()
): List<String> = (pairKey.split("|") + extraIds).filter { it.isNotBlank() }.distinct()

/**
 * Actor to target, e.g. "Ava → Mika"; an id with no known friend is shown as the raw id.
 */
private fun buildSocialRelationshipDebugSnapshotDirectedTitle(
    friendsById: Map<String, Friend>,
    actorId: String,
    targetId: String
): String = "${friendsById[actorId]?.name ?: actorId} → ${friendsById[targetId]?.name ?: targetId}"

/*
 * Folds the outcome of one social-world interaction into an immutable RuntimeMetadata snapshot.
 * Private helpers also turn a candidate into a bilingual scene plan, drop stale or orphaned
 * misunderstandings, and map relationship narratives to arc phases.
 * applySocialWorldFeedbackToRuntime drives the main path: it hands the runtime's current maps to
 * applySocialWorldFeedback, then layers episodes, perception records, axes, boundaries and style
 * profiles onto a copy of the runtime. Nothing is changed in place, since each map is rebuilt with
 * +, so callers must keep the returned runtime. relationshipArcReconciledPhase takes a proposed
 * phase, such as the one relationshipArcPhase returns, and may keep the existing arc's phase
 * instead.
 */
// This file holds one part of the ParityLogic top-level functions. It covers applying social-world
// feedback to runtime metadata, building scene plans and cues, filtering misunderstandings and
// choosing relationship arc phases.

fun applySocialWorldFeedbackToRuntime(
    runtime: RuntimeMetadata,
    candidate: SocialWorldCandidate,
    responderId: String,
    visibleText: String,
    channel: SocialGraphChannel,
    members: List<Friend>,
    friends: List<Friend>,
    nowMillis: Long
): RuntimeMetadata {
    // The pair's stored axes seed the update, and a pair with no entry starts from a default
    // SocialRelationAxes(). The whole current misunderstanding, arc, boundary, repair and style
    // maps go in, and the result carries their replacements.
    val result = applySocialWorldFeedback(
        candidate = candidate,
        axes = runtime.socialRelationAxes[candidate.pairKey] ?: SocialRelationAxes(),
        misunderstandings = runtime.socialWorldMisunderstandings,
        relationshipArcs = runtime.socialRelationshipArcs,
        responderId = responderId,
        visibleText = visibleText,
        channel = channel,
        trustDisclosureBoundaries = runtime.trustDisclosureBoundaries,
        repairIntentions = runtime.repairIntentions,
        repairDebts = runtime.repairDebts,
        socialStyleProfiles = runtime.friendSocialStyleProfiles,
        friends = friends,
        nowMillis = nowMillis
    )
    // A rejected visible text returns the original runtime untouched, so no episode, record or map
    // from the result is kept, not even the misunderstandings and arcs it already computed.
    if (!result.acceptedVisibleText) return runtime
    // Picks the pair member who is not the responder: for pair ids (a, b), responder a gives b and
    // responder b gives a. A responder in neither slot gives a. A pairKey that yields no ids falls
    // back to candidate.targetId.
    val actorId = socialWorldPairIds(candidate.pairKey)?.let { ids ->
        ids.first.takeIf { it != responderId } ?: ids.second
    } ?: candidate.targetId
    // An episode is built only when the appraisal asks for one, with the responder as actor and
    // the other pair member as target. When none is built, the records below get a null source
    // episode id.
    val episode = result.takeIf { it.appraisal.shouldStoreEpisode }?.let {
        relationshipEpisodeForInteraction(
            pairKey = candidate.pairKey,
            actorId = responderId,
            targetId = actorId,
            channel = channel,
            eventType = result.eventType,
            appraisal = result.appraisal,
            salience = result.salience,
            nowMillis = nowMillis
        )
    }
    // The interaction episode is appended before any disclosure episode, so both land in that
    // order.
    val relationshipEpisodes = episode?.let {
        appendRelationshipEpisode(runtime.socialRelationshipEpisodes, it)
    } ?: runtime.socialRelationshipEpisodes
    val relationshipEpisodesAfterDisclosure = result.disclosureConsequence?.relationshipEpisode?.let {
        appendRelationshipEpisode(relationshipEpisodes, it)
    } ?: relationshipEpisodes
    // Existing records are reconciled against this event first, and new records are appended to
    // the reconciled list rather than to the raw runtime list.
    val beliefReconciledRecords = reconcileSocialBeliefs(
        records = runtime.socialPerceptionRecords,
        pairKey = candidate.pairKey,
        eventType = result.eventType,
        visibleText = visibleText,
        actorId = responderId,
        targetId = actorId,
        members = members,
        nowMillis = nowMillis
    )
    val newRecords = createSocialPerceptionRecords(
        candidate = candidate,
        eventType = result.eventType,
        salience = result.salience,
        members = members,
        responderId = responderId,
        sourceEpisodeId = episode?.id,
        nowMillis = nowMillis
    )
    // A scene-profile record exists only when the feedback produced profile feedback.
    val sceneProfileRecord = result.profileFeedback?.let {
        createProfileScenePerceptionRecord(
            candidate = candidate,
            feedback = it,
            targetId = actorId,
            sourceEpisodeId = episode?.id,
            nowMillis = nowMillis
        )
    }
    val disclosureRecord = result.disclosureConsequence?.perceptionRecord
    // listOfNotNull drops whichever of the disclosure and scene-profile records is absent, so
    // zero, one or two extras follow the new records.
    val perceptionRecords = appendSocialPerceptionRecords(
        existing = beliefReconciledRecords,
        newRecords = newRecords + listOfNotNull(disclosureRecord, sceneProfileRecord),
        nowMillis = nowMillis
    )
    // Map plus replaces any existing entry for the candidate's pair with the feedback's axes.
    val axesWithCandidate = runtime.socialRelationAxes + (candidate.pairKey to result.axes)
    val disclosureBoundary = result.disclosureConsequence?.updatedBoundary
    // Fields not named here keep their runtime values; misunderstandings, arcs, repair intentions
    // and repair debts are taken whole from the result, not merged.
    return runtime.copy(
        friendSocialStyleProfiles = result.updatedSocialStyleProfile?.let {
            // A returned style profile replaces the stored one under the same friendId.
            runtime.friendSocialStyleProfiles + (it.friendId to it)
        } ?: runtime.friendSocialStyleProfiles,
        socialRelationAxes = result.disclosureConsequence?.let { consequence ->
            consequence.appraisal?.let { appraisal ->
                val pairKey = consequence.updatedBoundary.pairKey
                // The disclosure appraisal's delta is applied to the boundary pair's axes as read
                // after the candidate update. If both keys are the same pair, the delta stacks on
                // the new axes, and an unknown pair starts from defaults. Without a disclosure or
                // appraisal, the candidate-updated map is used.
                axesWithCandidate + (pairKey to (axesWithCandidate[pairKey] ?: SocialRelationAxes()).applying(appraisal.delta))
            }
        } ?: axesWithCandidate,
        socialRelationshipEpisodes = relationshipEpisodesAfterDisclosure,
        socialWorldMisunderstandings = result.misunderstandings,
        socialRelationshipArcs = result.relationshipArcs,
        socialPerceptionRecords = perceptionRecords,
        trustDisclosureBoundaries = disclosureBoundary?.let {
            // An updated boundary replaces any stored boundary with the same storageKey.
            runtime.trustDisclosureBoundaries + (it.storageKey to it)
        } ?: runtime.trustDisclosureBoundaries,
        repairIntentions = result.repairIntentions,
        repairDebts = result.repairDebts
    )
}

/**
 * Reads one visible reply to a candidate: the responder speaks to the other member of the pair.
 * The text is reviewed first, and a rejected text returns every state as given, with salience 0.
 * An accepted text is typed and scored, may be reshaped by the target's profile feedback, and then
 * moves the pair's axes, arc, misunderstanding, repair intentions and repair debts, the target's
 * style profile and any disclosure boundary the responder holds. Nothing is changed in place.
 */
internal fun applySocialWorldFeedback(
    candidate: SocialWorldCandidate,
    axes: SocialRelationAxes,
    misunderstandings: Map<String, SocialWorldMisunderstanding>,
    relationshipArcs: Map<String, SocialRelationshipArc>,
    responderId: String,
    visibleText: String,
    channel: SocialGraphChannel,
    trustDisclosureBoundaries: Map<String, TrustDisclosureBoundary> = emptyMap(),
    repairIntentions: List<RepairIntention> = emptyList(),
    repairDebts: Map<String, RepairDebtState> = emptyMap(),
    socialStyleProfiles: Map<String, SocialStyleProfile>,
    friends: List<Friend>,
    nowMillis: Long
): SocialWorldFeedbackResult {
    // The feedback path has no language of its own, so the text's own script sets it.
    val review = reviewSocialWorldVisibleText(visibleText, isEnglish = !visibleText.containsCjk())
    // The other pair member: for pair ids (a, b), responder a gives b and anyone else gives a. A
    // pairKey that yields no ids falls back to candidate.targetId.
    val targetId = socialWorldPairIds(candidate.pairKey)?.let { ids ->
        ids.first.takeIf { it != responderId } ?: ids.second
    } ?: candidate.targetId
    val textEventType = socialWorldFeedbackEventType(candidate, visibleText, responderId)
    val textSalience = socialWorldFeedbackSalience(candidate, textEventType, review)
    if (review.shouldReject) {
        return SocialWorldFeedbackResult(
            axes = axes,
            misunderstandings = misunderstandings,
            relationshipArcs = relationshipArcs,
            eventType = textEventType,
            salience = textSalience,
            appraisal = appraiseSocialInteraction(axes, channel, textEventType, textSalience, nowMillis),
            review = review,
            acceptedVisibleText = false,
            repairIntentions = repairIntentions,
            repairDebts = repairDebts
        )
    }
    // Profile feedback may surface another event type and raise the salience.
    val profileFeedback = evaluateProfileSceneFeedback(
        candidate = candidate,
        responderId = responderId,
        targetId = targetId,
        visibleText = visibleText,
        eventType = textEventType,
        salience = textSalience,
        socialStyleProfile = socialStyleProfiles[targetId],
        friends = friends
    )
    val eventType = profileFeedback?.effectiveEventType ?: textEventType
    val salience = profileFeedback?.score ?: textSalience
    val appraisal = appraiseSocialInteraction(axes, channel, eventType, salience, nowMillis)
    val disclosureConsequence = evaluateDisclosureConsequence(
        actorId = responderId,
        visibleText = visibleText,
        channel = channel,
        visibility = appraisal.visibility,
        disclosureBoundaries = trustDisclosureBoundaries,
        friends = friends,
        sourceCandidateId = candidate.id,
        nowMillis = nowMillis
    )
    // A repair attempt answered as Support resolves the misunderstanding it carries.
    val updatedMisunderstandings = candidate.misunderstandingKey
        ?.takeIf { candidate.kind == SocialWorldCandidateKind.RepairAttempt && eventType == SocialGraphEventType.Support }
        ?.let { key ->
            misunderstandings[key]?.let { misunderstanding ->
                misunderstandings + (key to misunderstanding.copy(
                    status = SocialWorldMisunderstandingStatus.Resolved,
                    resolvedAtMillis = nowMillis,
                    lastUpdatedAtMillis = nowMillis
                ))
            }
        } ?: misunderstandings
    // Debt follows the same triggers as the repair intentions: over-disclosure harms the boundary's
    // source, salient friction harms the target, and anything else may recover trust.
    val updatedRepairDebts = when {
        disclosureConsequence?.kind == DisclosureConsequenceKind.OverDisclosure -> recordRepairDebtHarm(
            debts = repairDebts,
            actorId = responderId,
            targetId = disclosureConsequence.boundary.sourceId,
            pairKey = disclosureConsequence.boundary.pairKey,
            trigger = RepairIntentionTrigger.OverDisclosure,
            severity = salience,
            friends = friends,
            nowMillis = nowMillis
        )
        isNegativeSocialEvent(eventType) && salience >= 76 -> recordRepairDebtHarm(
            debts = repairDebts,
            actorId = responderId,
            targetId = targetId,
            pairKey = candidate.pairKey,
            trigger = RepairIntentionTrigger.VisibleFriction,
            severity = salience,
            friends = friends,
            nowMillis = nowMillis
        )
        else -> recordRepairDebtTrustRecovery(
            debts = repairDebts,
            actorId = responderId,
            targetId = targetId,
            pairKey = candidate.pairKey,
            eventType = eventType,
            salience = salience,
            friends = friends,
            nowMillis = nowMillis
        )
    }
    return SocialWorldFeedbackResult(
        axes = axes.applying(appraisal.delta),
        misunderstandings = updatedMisunderstandings,
        relationshipArcs = relationshipArcApplyOutcome(
            candidate = candidate,
            eventType = eventType,
            salience = salience,
            acceptedVisibleText = true,
            arcs = relationshipArcs,
            nowMillis = nowMillis
        ),
        eventType = eventType,
        salience = salience,
        appraisal = appraisal,
        review = review,
        acceptedVisibleText = true,
        disclosureConsequence = disclosureConsequence,
        profileFeedback = profileFeedback,
        // A target missing from friends gets no profile update.
        updatedSocialStyleProfile = friends.firstOrNull { it.id == targetId }?.let {
            updatedSocialStyleProfile(socialStyleProfiles[targetId], it, profileFeedback, nowMillis)
        },
        repairIntentions = applyRepairIntentionsFromFeedback(
            existing = repairIntentions,
            candidate = candidate,
            responderId = responderId,
            targetId = targetId,
            eventType = eventType,
            salience = salience,
            visibleText = visibleText,
            disclosureConsequence = disclosureConsequence,
            friends = friends,
            nowMillis = nowMillis
        ),
        repairDebts = updatedRepairDebts
    )
}

/**
 * Names come from members, the candidate kind fixes one goal, and the goal fixes the summary,
 * subtext, style text and both directions. A cue derived from the two attachment profiles
 * completes the plan.
 */
private fun buildSocialWorldScenePlan(
    candidate: SocialWorldCandidate,
    members: List<Friend>,
    surface: SocialWorldSurface,
    isEnglish: Boolean,
    socialStyleProfiles: Map<String, SocialStyleProfile>
): SocialWorldScenePlan {
    // With duplicate ids, associateBy keeps the last friend in members.
    val byId = members.associateBy { it.id }
    // Ids missing from members get a generic name chosen by isEnglish, and that name is used in
    // both the Chinese and English texts.
    val actor = byId[candidate.actorId]?.name ?: if (isEnglish) "someone" else "某个人"
    val target = byId[candidate.targetId]?.name ?: if (isEnglish) "someone nearby" else "旁边的人"
    // Null when there is no witnessId or the witness is not a member, which selects the
    // witness-free wording below.
    val witness = candidate.witnessId?.let { byId[it]?.name }
    // The friend may be null here, since the lookup can miss.
    val actorProfile = attachmentProfile(byId[candidate.actorId], socialStyleProfiles[candidate.actorId])
    val targetProfile = attachmentProfile(byId[candidate.targetId], socialStyleProfiles[candidate.targetId])
    // Each kind maps to exactly one goal, and the when is exhaustive, so a new kind will not
    // compile until it gets a case.
    val goal = when (candidate.kind) {
        SocialWorldCandidateKind.RepairAttempt -> SocialWorldSceneGoal.RepairBid
        SocialWorldCandidateKind.Misunderstanding -> SocialWorldSceneGoal.IndirectAcknowledge
        SocialWorldCandidateKind.SharedMemory -> SocialWorldSceneGoal.SharedRecall
        SocialWorldCandidateKind.TriadicRipple -> SocialWorldSceneGoal.WitnessBridge
        SocialWorldCandidateKind.OffscreenBeat -> SocialWorldSceneGoal.LightContinuation
    }
    // These are assigned once per branch, so every goal branch must set all five or the function
    // fails to compile.
    val sceneSummary: String
    val subtext: String
    val styleGuidance: String
    val directionZh: String
    val directionEn: String
    when (goal) {
        SocialWorldSceneGoal.RepairBid -> {
            sceneSummary = "$actor makes a small concrete softening move toward $target, without asking the room to analyze it."
            subtext = "There is room for $target to accept, ignore, or lightly redirect."
            directionZh = "$actor 对 $target 轻轻放低一点姿态，像真实聊天里顺手留出一个台阶。"
            directionEn = "$actor makes a small, concrete softening move toward $target, leaving an easy opening for a response."
            styleGuidance = "Use one ordinary sentence that sounds like a real person making space after a slightly sharp moment."
        }
        SocialWorldSceneGoal.IndirectAcknowledge -> {
            sceneSummary = "$actor says something ordinary that leaves a little room for $target to answer."
            subtext = if (witness != null) {
                "The room can feel that a previous tone landed unevenly; $witness may notice through timing, but nobody explains it."
            } else {
                "The room can feel that a previous tone landed unevenly, but nobody explains it."
            }
            if (witness != null) {
                directionZh = "$actor 用一句普通的话给 $target 留一点接话空间；$witness 可以通过接话时机轻轻察觉。"
                directionEn = "$actor offers $target a normal conversational opening; $witness can notice only through timing or a gentle bridge."
            } else {
                directionZh = "$actor 用一句普通的话给 $target 留一点接话空间，让房间只感觉到微妙余波。"
                directionEn = "$actor offers $target a normal conversational opening, with the unevenness carried only by timing and subtext."
            }
            styleGuidance = "Keep it casual and specific; let timing and reply target carry the meaning."
        }
        SocialWorldSceneGoal.SharedRecall -> {
            sceneSummary = "$actor brings up a tiny shared detail with $target."
            directionZh = "$actor 轻轻提起和 $target 最近共享过的一个小细节，不要上升成关系说明。"
            directionEn = "$actor lightly recalls a small shared detail with $target, signaling familiarity without explaining the bond."
            subtext = "The memory signals familiarity without becoming a speech about their bond."
            styleGuidance = "Use a concrete detail and keep it light."
        }
        SocialWorldSceneGoal.WitnessBridge -> {
            // With witness C the summary ends "...toward B with C able to notice and bridge it.";
            // without one, orEmpty drops that clause.
            sceneSummary = "$actor brings a small shared detail toward $target${witness?.let { " with $it able to notice and bridge it" }.orEmpty()}."
            directionZh = "$actor 把一个小细节递给 $target，旁边的人可以通过接话或转圜参与。"
            directionEn = "$actor brings a small detail toward $target; a third person can matter through attention or a gentle bridge."
            subtext = "A third person may gently redirect or pick up the thread."
            styleGuidance = "Let the third person matter through attention, not exposition."
        }
        SocialWorldSceneGoal.LightContinuation -> {
            sceneSummary = "$actor continues the room with a small life-like beat."
            directionZh = "$actor 用一个生活化小动作延续当前氛围。"
            directionEn = "$actor continues the room with a small, situated beat."
            styleGuidance = "Keep it short and situated."
            subtext = "The scene should feel like ongoing life, not an announcement."
        }
    }
    // The cue is computed after the goal is known because a Steady target's cue depends on it.
    val profileCue = socialWorldSceneProfileCue(
        actorProfile = actorProfile,
        targetProfile = targetProfile,
        goal = goal,
        surface = surface
    )
    // The profile cue pair holds the Chinese cue first and the English cue second.
    return SocialWorldScenePlan(
        candidate.id,
        surface,
        goal,
        candidate.actorId,
        candidate.targetId,
        candidate.witnessId,
        sceneSummary,
        subtext,
        styleGuidance,
        listOf(
            "Do not explain the relationship.",
            "Do not mention hidden state or scoring.",
            "Do not turn the scene into exposition."
        ),
        listOf(
            "SocialWorld",
            "candidate",
            "relationship axis",
            "internal state",
            "misunderstanding",
            "关系轴",
            "候选",
            "内部状态"
        ),
        directionZh,
        directionEn,
        candidate.relationshipNarrativeSummaryZh.orEmpty(),
        candidate.relationshipNarrativeSummaryEn.orEmpty(),
        profileCue.first,
        profileCue.second
    )
}

/**
 * The target's attachment style picks the cue, and the actor's style and the goal only matter when
 * the target is Steady.
 */
private fun socialWorldSceneProfileCue(
    actorProfile: AttachmentBoundaryProfile,
    targetProfile: AttachmentBoundaryProfile,
    goal: SocialWorldSceneGoal,
    surface: SocialWorldSurface
): Pair<String, String> {
    // Only the Avoidant cue uses this flag, adding a clause against pressing for a reply in
    // public.
    val groupLike = surface == SocialWorldSurface.GroupChat || surface == SocialWorldSurface.Moment
    return when (targetProfile.style) {
        AttachmentBoundaryStyle.Avoidant -> {
            "保持轻、慢、少压迫；${if (groupLike) "不要公开追问对方反应；" else ""}给对方留空间，也允许对方不接。" to
                "Keep it light, slow, and non-pressing; ${if (groupLike) "do not publicly press for a reply; " else ""}leave space and let the target opt out."
        }
        AttachmentBoundaryStyle.ActionProof -> {
            "把互动落到后续行动：帮一个具体小忙、兑现承诺、守住边界；少用语言解释关系。" to
                "Turn the interaction into visible follow-through: offer concrete help, keep a promise, or respect a boundary; do not make it a verbal explanation."
        }
        AttachmentBoundaryStyle.SlowWarm -> {
            "用低压、连续的小动作推进；不要要求立刻变亲近。" to
                "Use low-pressure continuity through small actions; do not ask for instant closeness."
        }
        AttachmentBoundaryStyle.DirectCommunicator -> {
            "可以用简短、清楚、负责的一句话修复；不要铺垫太久，也不要戏剧化。" to
                "Use a brief, clear, accountable line; direct repair is okay when it stays ordinary and not theatrical."
        }
        AttachmentBoundaryStyle.Steady -> {
            // A Steady target gets a cue only when the actor is ActionProof or the goal is
            // RepairBid. Otherwise both strings are empty, so the plan carries empty cues.
            if (actorProfile.style == AttachmentBoundaryStyle.ActionProof || goal == SocialWorldSceneGoal.RepairBid) {
                "让修复体现在具体动作里，少解释动机。" to
                    "Let repair show through a concrete action, with less explanation of motive."
            } else {
                "" to ""
            }
        }
    }
}

/**
 * Keeps an entry only when both its actor and target are in friendIds and it opened at most seven
 * days before nowMillis. Exactly seven days old is kept, and one millisecond more drops it. A
 * future openedAtMillis gives a negative age and is kept. Surviving entries keep their original
 * keys.
 */
private fun normalizedSocialWorldMisunderstandings(
    misunderstandings: Map<String, SocialWorldMisunderstanding>,
    friendIds: Set<String>,
    nowMillis: Long
): Map<String, SocialWorldMisunderstanding> = buildMap {
    misunderstandings.forEach { (key, misunderstanding) ->
        val idsAvailable = misunderstanding.actorId in friendIds && misunderstanding.targetId in friendIds
        val fresh = nowMillis - misunderstanding.openedAtMillis <= TimeUnit.DAYS.toMillis(7)
        if (idsAvailable && fresh) put(key, misunderstanding)
    }
}

private fun relationshipArcPhase(
    narrative: SocialRelationshipNarrative,
    cooldowns: Map<String, SocialMisunderstandingCooldown>,
    nowMillis: Long
): SocialRelationshipArcPhase {
    // Any cooldown for this pair that ends after nowMillis overrides the posture. One ending
    // exactly at nowMillis no longer counts, because the comparison is strict.
    val cooling = cooldowns.values.any { it.pairKey == narrative.pairKey && it.cooldownUntilMillis > nowMillis }
    if (cooling) return SocialRelationshipArcPhase.Cooling
    // Strained also maps to Cooling, and Playful maps to Testing.
    return when (narrative.posture) {
        SocialRelationshipPosture.Stable -> SocialRelationshipArcPhase.Stable
        SocialRelationshipPosture.Warming -> SocialRelationshipArcPhase.Warming
        SocialRelationshipPosture.Repairing -> SocialRelationshipArcPhase.Repairing
        SocialRelationshipPosture.Strained -> SocialRelationshipArcPhase.Cooling
        SocialRelationshipPosture.Playful -> SocialRelationshipArcPhase.Testing
    }
}

private fun relationshipArcReconciledPhase(
    existing: SocialRelationshipArc,
    proposed: SocialRelationshipArcPhase,
    nowMillis: Long
): SocialRelationshipArcPhase {
    // Inclusive bound: an arc updated exactly six hours ago still counts as recent.
    val recent = nowMillis - existing.updatedAtMillis <= TimeUnit.HOURS.toMillis(6)
    return when {
        // A recent Cooling proposal cannot overwrite Stable or Repairing. An arc updated two hours
        // ago as Repairing stays Repairing, but at seven hours it becomes Cooling. Any other
        // proposal, or an older arc, takes the proposal.
        recent && proposed == SocialRelationshipArcPhase.Cooling &&
            (existing.phase == SocialRelationshipArcPhase.Stable || existing.phase == SocialRelationshipArcPhase.Repairing) ->
            existing.phase
        else -> proposed
    }
}

/*
 * Gates, records and updates per-pair relationship arcs kept in a map keyed by pair key, and tunes
 * repair and narrative scores by a friend's social style profile. A caller first asks
 * relationshipArcAllowsCandidate whether a candidate may run, then
 * relationshipArcRegisterCandidate spends budget and starts a cooldown, and after the outcome
 * relationshipArcApplyOutcome moves the arc's phase or removes it. A missing arc is filled in from
 * the candidate's kind by relationshipArcFallback. The style helpers change scores and delays only
 * when the profile is learned, meaning it has evidence.
 */
// Relationship-arc and social-style helpers that decide which world candidates may proceed,
// how arcs change after an outcome, and how repair plans are scored and summarised.
private fun relationshipArcAllowsCandidate(
    kind: SocialWorldCandidateKind,
    pairKey: String,
    arcs: Map<String, SocialRelationshipArc>,
    nowMillis: Long
): Boolean {
    // A pair with no arc is unrestricted, so a closed or never-started arc always lets the
    // candidate through.
    val arc = arcs[pairKey] ?: return true
    // Budget is spent by registration and refilled only when an outcome changes phase, so an arc
    // at zero stays blocked until its phase moves.
    if (arc.budgetRemaining <= 0) return false
    if (arc.nextEligibleAtMillis > nowMillis) return false
    // A heavily penalised arc refuses a third candidate of the same kind in a row.
    if (arc.repetitionPenalty >= 70) {
        // The penalty only reaches 70 after repeated same-kind registrations or negative outcomes:
        // from a fresh arc, four registrations of one kind give 0, 25, 50, 75, so a fifth is
        // refused here.
        val recentKinds = arc.recentCandidateKinds.takeLast(2)
        if (recentKinds.size == 2 && recentKinds.all { it == kind }) return false
    }
    // Cooling lets through every kind except Misunderstanding. Stable allows only the quiet kinds,
    // so repairs and misunderstandings are refused there. The other phases allow every kind.
    return when (arc.phase) {
        SocialRelationshipArcPhase.Cooling -> kind != SocialWorldCandidateKind.Misunderstanding
        SocialRelationshipArcPhase.Stable -> kind == SocialWorldCandidateKind.SharedMemory ||
            kind == SocialWorldCandidateKind.TriadicRipple ||
            kind == SocialWorldCandidateKind.OffscreenBeat
        SocialRelationshipArcPhase.Warming,
        SocialRelationshipArcPhase.Testing,
        SocialRelationshipArcPhase.Repairing -> true
    }
}

/**
 * Records that a candidate has been scheduled, starting from the kind-based fallback arc if the
 * pair has none. The map is changed in place.
 */
private fun relationshipArcRegisterCandidate(
    candidate: SocialWorldCandidate,
    arcs: MutableMap<String, SocialRelationshipArc>,
    nowMillis: Long
) {
    val current = arcs[candidate.pairKey] ?: relationshipArcFallback(candidate, nowMillis)
    // Only the last recorded kind counts, so alternating kinds lower the penalty by 10 each time
    // instead of raising it.
    val sameKind = current.recentCandidateKinds.lastOrNull() == candidate.kind
    // The cooldown comes from the phase the arc is in now, since registration never changes phase.
    // The kind history keeps only four entries, enough for the two-in-a-row check.
    arcs[candidate.pairKey] = current.copy(
        budgetRemaining = (current.budgetRemaining - 1).coerceAtLeast(0),
        repetitionPenalty = if (sameKind) {
            (current.repetitionPenalty + 25).coerceAtMost(100)
        } else {
            (current.repetitionPenalty - 10).coerceAtLeast(0)
        },
        recentCandidateKinds = (current.recentCandidateKinds + candidate.kind).takeLast(4),
        lastCandidateAtMillis = nowMillis,
        nextEligibleAtMillis = nowMillis + relationshipArcCooldownDuration(current.phase),
        updatedAtMillis = nowMillis
    )
}

/**
 * Returns a new map and leaves the input unchanged. When the visible text was not accepted, the
 * same map comes back with nothing changed.
 */
private fun relationshipArcApplyOutcome(
    candidate: SocialWorldCandidate,
    eventType: SocialGraphEventType,
    salience: Int,
    acceptedVisibleText: Boolean,
    arcs: Map<String, SocialRelationshipArc>,
    nowMillis: Long
): Map<String, SocialRelationshipArc> {
    if (!acceptedVisibleText) return arcs
    val next = arcs.toMutableMap()
    val current = next[candidate.pairKey] ?: relationshipArcFallback(candidate, nowMillis)
    // A Stable arc that gets another positive quiet beat is finished and removed. The next
    // candidate for the pair then passes freely and starts a fresh fallback arc.
    if (relationshipArcShouldClose(current, candidate, eventType)) {
        next.remove(candidate.pairKey)
        return next
    }
    val nextPhase = relationshipArcOutcomePhase(current.phase, candidate, eventType)
    val phaseChanged = current.phase != nextPhase
    val goal = relationshipArcGoal(nextPhase)
    // Negative events push the penalty up sharply, scaled by salience. For example, penalty 30
    // with salience 60 gives 30 + 35 + 3 = 68. Positive events lower it by 20, neutral ones by 5,
    // always within 0..100.
    val repetitionPenalty = when {
        relationshipArcIsNegative(eventType) -> (current.repetitionPenalty + 35 + salience / 20).coerceAtMost(100)
        relationshipArcIsPositive(eventType) -> (current.repetitionPenalty - 20).coerceAtLeast(0)
        else -> (current.repetitionPenalty - 5).coerceAtLeast(0)
    }
    // Goals, budget and start time are reset only on a phase change. Staying in the same phase
    // keeps the remaining budget and the original goal text.
    next[candidate.pairKey] = current.copy(
        phase = nextPhase,
        phaseGoalZh = if (phaseChanged) goal.first else current.phaseGoalZh,
        phaseGoalEn = if (phaseChanged) goal.second else current.phaseGoalEn,
        budgetRemaining = if (phaseChanged) relationshipArcDefaultBudget(nextPhase) else current.budgetRemaining,
        repetitionPenalty = repetitionPenalty,
        startedAtMillis = if (phaseChanged) nowMillis else current.startedAtMillis,
        updatedAtMillis = nowMillis,
        nextEligibleAtMillis = nowMillis + relationshipArcOutcomeCooldownDuration(nextPhase, eventType)
    )
    return next
}

/**
 * Chooses a starting phase from the candidate kind, with a repair attempt starting in Repairing
 * and a misunderstanding starting in Cooling. It gives at least one unit of budget and no
 * cooldown, so the first registration can go ahead at once.
 */
private fun relationshipArcFallback(
    candidate: SocialWorldCandidate,
    nowMillis: Long
): SocialRelationshipArc {
    val phase = when (candidate.kind) {
        SocialWorldCandidateKind.RepairAttempt -> SocialRelationshipArcPhase.Repairing
        SocialWorldCandidateKind.Misunderstanding -> SocialRelationshipArcPhase.Cooling
        SocialWorldCandidateKind.SharedMemory,
        SocialWorldCandidateKind.TriadicRipple -> SocialRelationshipArcPhase.Warming
        SocialWorldCandidateKind.OffscreenBeat -> SocialRelationshipArcPhase.Stable
    }
    val goal = relationshipArcGoal(phase)
    return SocialRelationshipArc(
        pairKey = candidate.pairKey,
        phase = phase,
        phaseGoalZh = goal.first,
        phaseGoalEn = goal.second,
        budgetRemaining = relationshipArcDefaultBudget(phase).coerceAtLeast(1),
        repetitionPenalty = 0,
        recentCandidateKinds = emptyList(),
        startedAtMillis = nowMillis,
        updatedAtMillis = nowMillis,
        nextEligibleAtMillis = nowMillis
    )
}

/**
 * Returns the phase goal as a pair whose first element fills the Zh field and whose second fills
 * the En field.
 */
private fun relationshipArcGoal(
    phase: SocialRelationshipArcPhase
): Pair<String, String> {
    return when (phase) {
        SocialRelationshipArcPhase.Cooling -> "先降温，避免连续误会或公开升级。" to "Cool down before another conflict or public escalation."
        SocialRelationshipArcPhase.Stable -> "维持安静连续性，让关系像日常一样自然存在。" to "Maintain quiet continuity so the relationship feels ordinary and lived-in."
        SocialRelationshipArcPhase.Warming -> "让支持感慢慢升温，保持低频和自然。" to "Let support warm the relationship slowly without crowding the room."
        SocialRelationshipArcPhase.Testing -> "用低风险玩笑试探节奏，不把暧昧或竞争说破。" to "Test timing through low-risk playfulness without naming the tension."
        SocialRelationshipArcPhase.Repairing -> "用小确认修复信任，不急着宣布和好。" to "Repair trust through small confirmations rather than announcing closure."
    }
}

/**
 * Quiet phases get one beat per phase and active phases get two. This budget is restored only when
 * an outcome changes the phase.
 */
private fun relationshipArcDefaultBudget(phase: SocialRelationshipArcPhase): Int {
    return when (phase) {
        SocialRelationshipArcPhase.Cooling -> 1
        SocialRelationshipArcPhase.Stable -> 1
        SocialRelationshipArcPhase.Warming,
        SocialRelationshipArcPhase.Testing,
        SocialRelationshipArcPhase.Repairing -> 2
    }
}

/**
 * Cooldown after a registration, in milliseconds, set by the current phase. Stable waits longest
 * at 36 hours and Repairing shortest at 12 hours.
 */
private fun relationshipArcCooldownDuration(phase: SocialRelationshipArcPhase): Long {
    return when (phase) {
        SocialRelationshipArcPhase.Cooling -> TimeUnit.HOURS.toMillis(24)
        SocialRelationshipArcPhase.Stable -> TimeUnit.HOURS.toMillis(36)
        SocialRelationshipArcPhase.Warming -> TimeUnit.HOURS.toMillis(18)
        SocialRelationshipArcPhase.Testing -> TimeUnit.HOURS.toMillis(16)
        SocialRelationshipArcPhase.Repairing -> TimeUnit.HOURS.toMillis(12)
    }
}

/**
 * A negative event always drops the arc to Cooling. A positive event after a repair attempt goes
 * straight to Stable, and any other positive event moves one step toward Stable. A neutral event
 * moves Cooling to Repairing and Warming to Testing, and leaves the other phases where they are.
 */
private fun relationshipArcOutcomePhase(
    current: SocialRelationshipArcPhase,
    candidate: SocialWorldCandidate,
    eventType: SocialGraphEventType
): SocialRelationshipArcPhase {
    if (relationshipArcIsNegative(eventType)) return SocialRelationshipArcPhase.Cooling
    if (relationshipArcIsPositive(eventType)) {
        if (candidate.kind == SocialWorldCandidateKind.RepairAttempt) {
            return SocialRelationshipArcPhase.Stable
        }
        return when (current) {
            SocialRelationshipArcPhase.Cooling -> SocialRelationshipArcPhase.Repairing
            SocialRelationshipArcPhase.Warming, SocialRelationshipArcPhase.Repairing -> SocialRelationshipArcPhase.Stable
            SocialRelationshipArcPhase.Testing -> SocialRelationshipArcPhase.Warming
            SocialRelationshipArcPhase.Stable -> SocialRelationshipArcPhase.Stable
        }
    }
    return when (current) {
        SocialRelationshipArcPhase.Cooling -> SocialRelationshipArcPhase.Repairing
        SocialRelationshipArcPhase.Warming -> SocialRelationshipArcPhase.Testing
        SocialRelationshipArcPhase.Stable -> SocialRelationshipArcPhase.Stable
        SocialRelationshipArcPhase.Repairing -> SocialRelationshipArcPhase.Repairing
        SocialRelationshipArcPhase.Testing -> SocialRelationshipArcPhase.Testing
    }
}

/**
 * Closing needs all three conditions: the arc is Stable, the event is positive, and the candidate
 * is not a repair or a misunderstanding.
 */
private fun relationshipArcShouldClose(
    current: SocialRelationshipArc,
    candidate: SocialWorldCandidate,
    eventType: SocialGraphEventType
): Boolean {
    if (current.phase != SocialRelationshipArcPhase.Stable) return false
    if (!relationshipArcIsPositive(eventType)) return false
    return candidate.kind != SocialWorldCandidateKind.RepairAttempt &&
        candidate.kind != SocialWorldCandidateKind.Misunderstanding
}

/**
 * Only Support and Agreement count as positive and only Friction and Rivalry as negative. Every
 * other event type takes the neutral branch in each caller.
 */
private fun relationshipArcIsPositive(eventType: SocialGraphEventType): Boolean {
    return eventType == SocialGraphEventType.Support || eventType == SocialGraphEventType.Agreement
}

private fun relationshipArcIsNegative(eventType: SocialGraphEventType): Boolean {
    return eventType == SocialGraphEventType.Friction || eventType == SocialGraphEventType.Rivalry
}

/**
 * After a negative outcome the pair waits a fixed 36 hours whatever the new phase is. Any other
 * outcome uses the phase's normal cooldown.
 */
private fun relationshipArcOutcomeCooldownDuration(
    phase: SocialRelationshipArcPhase,
    eventType: SocialGraphEventType
): Long {
    return if (relationshipArcIsNegative(eventType)) {
        TimeUnit.HOURS.toMillis(36)
    } else {
        relationshipArcCooldownDuration(phase)
    }
}

/**
 * Prefers the stored profile for the friend's id. A stored profile with zero evidence is still
 * used but marked unlearned, so every style adjustment below is skipped for it.
 */
private fun socialStylePlanningSignal(
    friend: Friend,
    socialStyleProfiles: Map<String, SocialStyleProfile>,
    nowMillis: Long
): SocialStylePlanningSignal {
    val learnedProfile = socialStyleProfiles[friend.id]
    return if (learnedProfile != null) {
        SocialStylePlanningSignal(profile = learnedProfile, isLearned = learnedProfile.evidenceCount > 0)
    } else {
        SocialStylePlanningSignal(profile = baselineSocialStyleProfile(friend, nowMillis), isLearned = false)
    }
}

/**
 * Delays a repair only for a learned GiveSpace profile on a group chat or moment surface, with
 * space need of at least 82 and public-pressure tolerance of at most 28. If any one condition
 * fails, the repair is not delayed.
 */
private fun shouldDeferPublicRepair(
    targetSignal: SocialStylePlanningSignal,
    placement: SocialWorldPlacement
): Boolean {
    return targetSignal.isLearned &&
        targetSignal.profile.repairPreference == SocialRepairPreference.GiveSpace &&
        (placement.surface == SocialWorldSurface.GroupChat || placement.surface == SocialWorldSurface.Moment) &&
        targetSignal.profile.spaceNeed >= 82 &&
        targetSignal.profile.publicPressureTolerance <= 28
}

/**
 * The base score is trust plus warmth minus half the tension. For example, 50 + 40 − 30/2 = 75.
 * Unlearned targets are clamped to 58..96. Learned targets get a style adjustment and are clamped
 * to 42..100.
 */
private fun socialWorldRepairPlanningScore(
    axes: SocialRelationAxes,
    targetSignal: SocialStylePlanningSignal
): Int {
    val base = axes.trust + axes.warmth - axes.tension / 2
    if (!targetSignal.isLearned) {
        return base.coerceIn(58, 96)
    }
    // Each adjustment is clamped after integer division, so its size stays within a fixed band
    // whatever the need value is. ClearWords with clarity 80 gives (80−64)/4 = 4, so the base of
    // 75 becomes 79. GiveSpace with space need 90 gives −(22/2) = −11.
    val adjustment = when (targetSignal.profile.repairPreference) {
        SocialRepairPreference.ClearWords -> ((targetSignal.profile.verbalClarityNeed - 64) / 4).coerceIn(4, 8)
        SocialRepairPreference.ActionProof -> ((targetSignal.profile.actionProofNeed - 68) / 2).coerceIn(6, 12)
        SocialRepairPreference.GiveSpace -> -((targetSignal.profile.spaceNeed - 68) / 2).coerceIn(8, 16)
        SocialRepairPreference.SteadyPace -> -((targetSignal.profile.pacingNeed - 68) / 5).coerceIn(2, 8)
    }
    return (base + adjustment).coerceIn(42, 100)
}

/**
 * Unlearned targets get a neutral summary with empty prompt cues. Learned targets get wording tied
 * to their repair preference, plus the profile's own cues.
 */
private fun socialWorldRepairPlanningSummary(
    actorName: String,
    targetName: String,
    targetSignal: SocialStylePlanningSignal
): SocialWorldStyleSummary {
    if (!targetSignal.isLearned) {
        return SocialWorldStyleSummary(
            summaryZh = "$actorName 和 $targetName 之间那点误会有了一个可以轻轻修补的机会。",
            summaryEn = "$actorName and $targetName have a quiet opening to repair a small misunderstanding.",
            narrativeZh = "",
            narrativeEn = ""
        )
    }
    return when (targetSignal.profile.repairPreference) {
        SocialRepairPreference.ActionProof -> SocialWorldStyleSummary(
            summaryZh = "$actorName 和 $targetName 的修复更适合落到一个可见行动，而不是解释关系。",
            summaryEn = "$actorName and $targetName have a repair opening that should show visible action rather than explain the relationship.",
            narrativeZh = targetSignal.profile.promptCueZh,
            narrativeEn = targetSignal.profile.promptCueEn
        )
        SocialRepairPreference.ClearWords -> SocialWorldStyleSummary(
            summaryZh = "$actorName 和 $targetName 的修复适合简短、清楚、负责任地说开一点。",
            summaryEn = "$actorName and $targetName have a repair opening that can use brief, clear accountability.",
            narrativeZh = targetSignal.profile.promptCueZh,
            narrativeEn = targetSignal.profile.promptCueEn
        )
        SocialRepairPreference.GiveSpace -> SocialWorldStyleSummary(
            summaryZh = "$actorName 和 $targetName 的修复要先给空间，避免公开追问。",
            summaryEn = "$actorName and $targetName need space before repair; avoid pressing for a public response.",
            narrativeZh = targetSignal.profile.promptCueZh,
            narrativeEn = targetSignal.profile.promptCueEn
        )
        SocialRepairPreference.SteadyPace -> SocialWorldStyleSummary(
            summaryZh = "$actorName 和 $targetName 的修复适合慢一点，用连续的小确认推进。",
            summaryEn = "$actorName and $targetName need a slower repair beat built through small continuity.",
            narrativeZh = targetSignal.profile.promptCueZh,
            narrativeEn = targetSignal.profile.promptCueEn
        )
    }
}

/**
 * For learned targets, shifts a base score for kinds other than repair and misunderstanding, then
 * clamps it to 0..100. Unlearned targets get the base score back without clamping.
 */
private fun socialWorldStyleAdjustedNarrativeScore(
    baseScore: Int,
    kind: SocialWorldCandidateKind,
    targetSignal: SocialStylePlanningSignal
): Int {
    if (!targetSignal.isLearned) return baseScore
    // Only SharedMemory and TriadicRipple are scored up or down for ActionProof, GiveSpace and
    // SteadyPace, and only OffscreenBeat is raised for ClearWords. Every other combination adds
    // zero.
    val adjustment = when (targetSignal.profile.repairPreference) {
        SocialRepairPreference.ActionProof -> when (kind) {
            SocialWorldCandidateKind.SharedMemory,
            SocialWorldCandidateKind.TriadicRipple -> ((targetSignal.profile.actionProofNeed - 70) / 4).coerceIn(4, 8)
            else -> 0
        }
        SocialRepairPreference.ClearWords -> when (kind) {
            SocialWorldCandidateKind.OffscreenBeat -> 4
            else -> 0
        }
        SocialRepairPreference.GiveSpace -> when (kind) {
            SocialWorldCandidateKind.TriadicRipple,
            SocialWorldCandidateKind.SharedMemory -> -6
            else -> 0
        }
        SocialRepairPreference.SteadyPace -> when (kind) {
            SocialWorldCandidateKind.TriadicRipple,
            SocialWorldCandidateKind.SharedMemory -> -((targetSignal.profile.pacingNeed - 66) / 5).coerceIn(3, 8)
            else -> 0
        }
    }
    return (baseScore + adjustment).coerceIn(0, 100)
}

private fun socialWorldStyleAdjustedMisunderstandingScore(
    baseScore: Int,
    targetSignal: SocialStylePlanningSignal
): Int {
    if (!targetSignal.isLearned) return baseScore
    // Misunderstandings are scored down for every learned preference except ClearWords. GiveSpace
    // lowers the score most: space need 88 gives (88−70)/3 = 6, the smallest amount the clamp
    // allows.
    val adjustment = when (targetSignal.profile.repairPreference) {
        SocialRepairPreference.ActionProof -> -2
        SocialRepairPreference.ClearWords -> 0
        SocialRepairPreference.GiveSpace -> -((targetSignal.profile.spaceNeed - 70) / 3).coerceIn(6, 12)
        SocialRepairPreference.SteadyPace -> -4
    }
    return (baseScore + adjustment).coerceIn(0, 100)
}

private fun socialWorldStyleAdjustedSharedMemoryScore(
    baseScore: Int,
    targetSignal: SocialStylePlanningSignal
): Int {
    if (!targetSignal.isLearned) return baseScore
    // This matches the SharedMemory branch of the narrative adjustment, with ClearWords adding 2
    // more. The floor of 42, not 0, can raise a low base score after adjustment.
    val adjustment = when (targetSignal.profile.repairPreference) {
        SocialRepairPreference.ActionProof -> ((targetSignal.profile.actionProofNeed - 70) / 4).coerceIn(4, 8)
        SocialRepairPreference.ClearWords -> 2
        SocialRepairPreference.GiveSpace -> -6
        SocialRepairPreference.SteadyPace -> -((targetSignal.profile.pacingNeed - 66) / 5).coerceIn(3, 8)
    }
    return (baseScore + adjustment).coerceIn(42, 100)
}

/**
 * Scales a delay for learned targets. GiveSpace stretches it by 35% and SteadyPace by 20%, while
 * the other preferences and unlearned targets leave it unchanged.
 */
private fun socialWorldStyleDelayMultiplier(targetSignal: SocialStylePlanningSignal): Double {
    if (!targetSignal.isLearned) return 1.0
    return when (targetSignal.profile.repairPreference) {
        SocialRepairPreference.GiveSpace -> 1.35
        SocialRepairPreference.SteadyPace -> 1.2
        SocialRepairPreference.ActionProof -> 1.0
        SocialRepairPreference.ClearWords -> 1.0
    }
}

/*
 * Plans the next social-world candidate from the current friends, group chats, relation axes and
 * stored state. One path picks an active misunderstanding that is ready for repair, and the other
 * picks a non-stable relationship narrative that is ready to surface. Both paths filter by
 * cooldowns, existing candidates and relationship-arc permission, then score what remains, drop
 * scores under 54 and keep the highest. Each builds a SocialWorldCandidate whose request time is
 * now plus a delay and jitter, and whose expiry is 24 hours after that. The repair path also
 * returns the misunderstanding moved to Repairing, so the caller stores both together.
 */
// 修复波纹进会话/朋友圈前，再用“她喜欢怎样修复”压一下语气。
// 这里只改外显波纹的措辞和节奏，不改和解是否真的成立。
private fun socialWorldStyledRippleSummary(
    base: Pair<String, String>,
    targetSignal: SocialStylePlanningSignal,
): SocialWorldStyleSummary {
    // An unlearned target signal returns the base pair unchanged with blank narratives, which the
    // narrative path later drops when it joins the text.
    if (!targetSignal.isLearned) {
        return SocialWorldStyleSummary(
            summaryZh = base.first,
            summaryEn = base.second,
            narrativeZh = "",
            narrativeEn = "",
        )
    }
    // The when has no else branch, so any new SocialRepairPreference value needs its own branch
    // here. Every branch appends one style sentence to each base summary and passes the profile's
    // prompt cues through as the narrative text.
    return when (targetSignal.profile.repairPreference) {
        SocialRepairPreference.ClearWords -> SocialWorldStyleSummary(
            summaryZh = "${base.first} 互动可以更清楚一点，但保持生活化。",
            summaryEn = "${base.second} The beat can be a little clearer, while staying ordinary.",
            narrativeZh = targetSignal.profile.promptCueZh,
            narrativeEn = targetSignal.profile.promptCueEn,
        )
        SocialRepairPreference.ActionProof -> SocialWorldStyleSummary(
            summaryZh = "${base.first} 这次更适合带一点可见行动或兑现感。",
            summaryEn = "${base.second} This should lean toward visible follow-through rather than relationship explanation.",
            narrativeZh = targetSignal.profile.promptCueZh,
            narrativeEn = targetSignal.profile.promptCueEn,
        )
        SocialRepairPreference.GiveSpace -> SocialWorldStyleSummary(
            summaryZh = "${base.first} 互动要留白，不要逼对方接话。",
            summaryEn = "${base.second} Leave room in the beat and do not force the target to respond.",
            narrativeZh = targetSignal.profile.promptCueZh,
            narrativeEn = targetSignal.profile.promptCueEn,
        )
        SocialRepairPreference.SteadyPace -> SocialWorldStyleSummary(
            summaryZh = "${base.first} 节奏要慢，像关系自然沉淀出来的一小段。",
            summaryEn = "${base.second} Keep the pacing slow, like a small beat that has settled naturally.",
            narrativeZh = targetSignal.profile.promptCueZh,
            narrativeEn = targetSignal.profile.promptCueEn,
        )
    }
}

/**
 * Returns at most one repair attempt paired with its updated misunderstanding, or null when
 * nothing qualifies. The caller must persist both, because the Repairing status and
 * repairPromptedAtMillis are what stop the filter below from planning the same misunderstanding
 * again.
 */
private fun socialWorldRepairCandidate(
    friends: List<Friend>,
    groupChats: List<GroupChat>,
    relationAxes: Map<String, SocialRelationAxes>,
    misunderstandings: Map<String, SocialWorldMisunderstanding>,
    existingCandidates: List<SocialWorldCandidate>,
    arcs: Map<String, SocialRelationshipArc>,
    socialStyleProfiles: Map<String, SocialStyleProfile>,
    nowMillis: Long,
    tuningProfile: SocialCadenceTuningProfile,
): Pair<SocialWorldCandidate, SocialWorldMisunderstanding>? {
    // A misunderstanding is eligible only if it is Active, it is older than the tuning profile's
    // repair cooldown, it was never prompted, no RepairAttempt candidate already carries its key,
    // and the pair's arc allows a repair.
    val planningCandidates = misunderstandings.values
        .filter { misunderstanding ->
            misunderstanding.status == SocialWorldMisunderstandingStatus.Active &&
                nowMillis - misunderstanding.openedAtMillis >= repairCooldownMillis(tuningProfile) &&
                misunderstanding.repairPromptedAtMillis == null &&
                existingCandidates.none { candidate ->
                    candidate.misunderstandingKey == misunderstanding.key &&
                        candidate.kind == SocialWorldCandidateKind.RepairAttempt
                } &&
                relationshipArcAllowsCandidate(
                    kind = SocialWorldCandidateKind.RepairAttempt,
                    pairKey = misunderstanding.pairKey,
                    arcs = arcs,
                    nowMillis = nowMillis,
                )
        }
        .mapNotNull { misunderstanding ->
            val axes = relationAxes[misunderstanding.pairKey] ?: return@mapNotNull null
            // Missing axes, a missing actor or a missing target drop the misunderstanding silently
            // instead of failing the whole plan.
            val actor = friends.firstOrNull { it.id == misunderstanding.actorId } ?: return@mapNotNull null
            val target = friends.firstOrNull { it.id == misunderstanding.targetId } ?: return@mapNotNull null
            // Repair needs enough goodwill, with inclusive bounds. Trust 60, warmth 55 and tension
            // 40 pass. Trust 53 alone, or tension 59 alone, rejects the misunderstanding.
            if (axes.trust < 54 || axes.warmth < 50 || axes.tension > 58) return@mapNotNull null
            val placement = socialWorldSurfacePlacement(misunderstanding.pairKey, misunderstanding.witnessId, groupChats)
            val targetSignal = socialStylePlanningSignal(target, socialStyleProfiles, nowMillis)
            // When shouldDeferPublicRepair holds for this signal and placement, the
            // misunderstanding is skipped for this run but stays Active, so a later run can plan
            // it.
            if (shouldDeferPublicRepair(targetSignal, placement)) return@mapNotNull null
            SocialWorldRepairPlanningCandidate(
                misunderstanding = misunderstanding,
                actor = actor,
                target = target,
                targetSignal = targetSignal,
                placement = placement,
                score = socialWorldRepairPlanningScore(axes, targetSignal),
            )
        }
        .filter { it.score >= 54 }
        .sortedByDescending { it.score }
    // Only the top score is used. sortedByDescending is stable, so ties keep the iteration order
    // of the misunderstandings map.
    val planned = planningCandidates.firstOrNull() ?: return null
    val misunderstanding = planned.misunderstanding
    val actor = planned.actor
    val target = planned.target
    val placement = planned.placement
    // The request lands 45 minutes out plus socialWorldJitter, which is called with a 20-minute
    // range argument and keyed on the misunderstanding key with a repair suffix.
    val requestedAt = nowMillis + TimeUnit.MINUTES.toMillis(45) +
        socialWorldJitter("${misunderstanding.key}|repair", TimeUnit.MINUTES.toMillis(20))
    // Moving the misunderstanding to Repairing at planning time, rather than when the candidate
    // runs, is what the eligibility filter relies on to avoid a second repair plan.
    val updatedMisunderstanding = misunderstanding.copy(
        status = SocialWorldMisunderstandingStatus.Repairing,
        repairPromptedAtMillis = nowMillis,
        lastUpdatedAtMillis = nowMillis,
    )
    val styledSummary = socialWorldRepairPlanningSummary(actor.name, target.name, planned.targetSignal)
    // strength reuses the planning score, so it is at least 54. Expiry is requestedAt plus the
    // 24-hour TTL.
    return SocialWorldCandidate(
        kind = SocialWorldCandidateKind.RepairAttempt,
        surface = placement.surface,
        pairKey = misunderstanding.pairKey,
        actorId = actor.id,
        targetId = target.id,
        witnessId = misunderstanding.witnessId,
        groupChatId = placement.groupChatId,
        relatedPairKeys = socialWorldRelatedPairKeys(actor.id, target.id, misunderstanding.witnessId),
        sharedMemoryVisibility = placement.visibility,
        misunderstandingKey = misunderstanding.key,
        score = planned.score,
        notBeforeMillis = requestedAt,
        expiresAtMillis = requestedAt + socialWorldCandidateTtlMillis,
        createdAtMillis = nowMillis,
        summaryZh = styledSummary.summaryZh,
        summaryEn = styledSummary.summaryEn,
        relationshipNarrativeSummaryZh = styledSummary.narrativeZh,
        relationshipNarrativeSummaryEn = styledSummary.narrativeEn,
    ) to updatedMisunderstanding
}

/**
 * Picks the single best non-stable relationship narrative and turns it into a candidate, or
 * returns null. Unlike the repair path it returns no updated state, so once the candidate is
 * stored, the existing-candidate check is what blocks the pair next time.
 */
private fun socialWorldNarrativeCandidate(
    friends: List<Friend>,
    groupChats: List<GroupChat>,
    relationAxes: Map<String, SocialRelationAxes>,
    narratives: Map<String, SocialRelationshipNarrative>,
    existingCandidates: List<SocialWorldCandidate>,
    arcs: Map<String, SocialRelationshipArc>,
    socialStyleProfiles: Map<String, SocialStyleProfile>,
    nowMillis: Long,
    tuningProfile: SocialCadenceTuningProfile,
): SocialWorldCandidate? {
    // Survivors are ranked by adjusted score, then by the newest lastUpdatedAtMillis, and only the
    // first is kept.
    val plannedNarrative = narratives.values
        .mapNotNull { narrative ->
            val witnessId = socialWorldWitnessId(narrative.pairKey, friends, groupChats)
            // The kind depends on the posture and on whether a witness was found. It is computed
            // before filtering because the arc check needs it.
            val kind = socialWorldNarrativeCandidateKind(narrative.posture, witnessId)
            val ids = socialWorldPairIds(narrative.pairKey) ?: return@mapNotNull null
            // A narrative is skipped when its posture is Stable, it changed less than 6 hours ago,
            // the pair cooldown is unmet, any candidate of any kind already exists for the pair,
            // or the arc rejects this kind.
            if (
                narrative.posture == SocialRelationshipPosture.Stable ||
                nowMillis - narrative.lastUpdatedAtMillis < TimeUnit.HOURS.toMillis(6) ||
                !socialWorldPairCooldownSatisfied(narrative.pairKey, existingCandidates, nowMillis, tuningProfile) ||
                existingCandidates.any { it.pairKey == narrative.pairKey } ||
                !relationshipArcAllowsCandidate(kind, narrative.pairKey, arcs, nowMillis)
            ) {
                return@mapNotNull null
            }
            val axes = relationAxes[narrative.pairKey] ?: return@mapNotNull null
            val target = friends.firstOrNull { it.id == ids.second } ?: return@mapNotNull null
            val targetSignal = socialStylePlanningSignal(target, socialStyleProfiles, nowMillis)
            // The base score is adjusted for the kind and the target's style, and the 54 floor
            // applies after that adjustment.
            val score = socialWorldStyleAdjustedNarrativeScore(
                baseScore = socialWorldNarrativePlanningScore(narrative, axes),
                kind = kind,
                targetSignal = targetSignal,
            )
            if (score < 54) return@mapNotNull null
            Triple(narrative, axes, score)
        }
        .sortedWith(compareByDescending<Triple<SocialRelationshipNarrative, SocialRelationAxes, Int>> { it.third }
            .thenByDescending { it.first.lastUpdatedAtMillis })
        .firstOrNull() ?: return null
    val narrative = plannedNarrative.first
    // The Triple kept only the narrative, axes and score, so the ids, friends, witness, placement,
    // kind and signal are recomputed here. These null returns repeat lookups that the filter
    // already passed.
    val ids = socialWorldPairIds(narrative.pairKey) ?: return null
    val actor = friends.firstOrNull { it.id == ids.first } ?: return null
    val target = friends.firstOrNull { it.id == ids.second } ?: return null
    val witnessId = socialWorldWitnessId(narrative.pairKey, friends, groupChats)
    val placement = socialWorldSurfacePlacement(narrative.pairKey, witnessId, groupChats)
    val kind = socialWorldNarrativeCandidateKind(narrative.posture, witnessId)
    val targetSignal = socialStylePlanningSignal(target, socialStyleProfiles, nowMillis)
    // The posture's base delay is scaled by the style multiplier and truncated to Long, then
    // jitter keyed on pair and posture is added with a 45-minute range argument. For example, a
    // 2-hour base with multiplier 1.5 gives 3 hours before jitter.
    val targetRequestAtMillis = (
        nowMillis +
            (socialWorldNarrativeDelay(narrative.posture) * socialWorldStyleDelayMultiplier(targetSignal)).toLong() +
            socialWorldJitter("${narrative.pairKey}|${narrative.posture}|narrative", TimeUnit.MINUTES.toMillis(45))
        )
    val styledSummary = socialWorldStyledRippleSummary(
        base = socialWorldNarrativeCandidateSummary(actor.name, target.name, narrative.posture),
        targetSignal = targetSignal,
    )
    // The stored narrative summary comes first, then the style cue on a new line. Blank parts are
    // dropped, so an unlearned target leaves only the stored summary, and if both parts are blank
    // the result is an empty string.
    val summaryZh = listOf(narrative.summaryZh, styledSummary.narrativeZh)
        .filter { it.isNotBlank() }
        .joinToString("\n")
    val narrativeEn = listOf(narrative.summaryEn, styledSummary.narrativeEn)
        .filter { it.isNotBlank() }
        .joinToString("\n")
    // summaryZh and summaryEn come from the styled ripple, while the narrative fields carry the
    // joined text built above.
    return SocialWorldCandidate(
        kind = kind,
        surface = placement.surface,
        pairKey = narrative.pairKey,
        actorId = actor.id,
        targetId = target.id,
        witnessId = witnessId,
        groupChatId = placement.groupChatId,
        relatedPairKeys = socialWorldRelatedPairKeys(actor.id, target.id, witnessId),
        sharedMemoryVisibility = placement.visibility,
        score = plannedNarrative.third,
        notBeforeMillis = targetRequestAtMillis,
        expiresAtMillis = targetRequestAtMillis + socialWorldCandidateTtlMillis,
        createdAtMillis = nowMillis,
        summaryZh = styledSummary.summaryZh,
        summaryEn = styledSummary.summaryEn,
        planningPosture = narrative.posture,
        relationshipNarrativeSummaryZh = summaryZh,
        relationshipNarrativeSummaryEn = narrativeEn,
    )
}

/*
 * Builds two kinds of planned social-world events between pairs of friends, and provides helpers
 * for relationship narratives. The misunderstanding builder scores every pair's relation axes
 * together with recent friction episodes. The shared-memory builder starts from the strongest
 * recent positive episode. Both builders skip pairs that fail cooldown or arc checks, choose a
 * witness and a surface placement, and schedule the event with a keyed jitter. The narrative
 * helpers turn a relationship posture into a planning score, a candidate kind, a delay and a
 * bilingual summary. Nothing here is stored; results go back to the caller.
 */
/**
 * Returns the highest-scoring eligible pair as a candidate, together with the new Active
 * misunderstanding it points to through misunderstandingKey. Returns null when no pair qualifies
 * or when the winning pair's friends cannot be resolved.
 */
private fun socialWorldMisunderstandingCandidate(
    friends: List<Friend>,
    groupChats: List<GroupChat>,
    relationAxes: Map<String, SocialRelationAxes>,
    episodes: Map<String, List<RelationshipEpisode>>,
    misunderstandings: Map<String, SocialWorldMisunderstanding>,
    existingCandidates: List<SocialWorldCandidate>,
    cooldowns: Map<String, SocialMisunderstandingCooldown>,
    arcs: Map<String, SocialRelationshipArc>,
    socialStyleProfiles: Map<String, SocialStyleProfile>,
    nowMillis: Long,
    tuningProfile: SocialCadenceTuningProfile,
): Pair<SocialWorldCandidate, SocialWorldMisunderstanding>? {
    val candidateRow = relationAxes.mapNotNull { (pairKey, axes) ->
        val reason = if (axes.rivalry >= 58) "status_pressure" else "tone_mismatch"
        // A pair is skipped if it has any misunderstanding that is not Resolved, or any existing
        // Misunderstanding candidate. This keeps each pair to one open thread.
        val hasOpenMisunderstanding = misunderstandings.values.any {
            it.pairKey == pairKey && it.status != SocialWorldMisunderstandingStatus.Resolved
        }
        val hasExistingCandidate = existingCandidates.any {
            it.pairKey == pairKey &&
                it.kind == SocialWorldCandidateKind.Misunderstanding
        }
        if (hasOpenMisunderstanding || hasExistingCandidate) return@mapNotNull null
        if (!socialWorldPairCooldownSatisfied(pairKey, existingCandidates, nowMillis, tuningProfile)) {
            return@mapNotNull null
        }
        if (socialWorldMisunderstandingCooldownActive(pairKey, reason, cooldowns, nowMillis)) {
            return@mapNotNull null
        }
        if (!relationshipArcAllowsCandidate(SocialWorldCandidateKind.Misunderstanding, pairKey, arcs, nowMillis)) {
            return@mapNotNull null
        }
        // The pair must pass one of these gates before it is scored at all. A pair with tension 60
        // and rivalry 50 is dropped here.
        val tenseEnough = axes.tension >= 64 || axes.rivalry >= 58
        if (!tenseEnough) return@mapNotNull null
        // Episodes from the last 48 hours. They feed the friction signal, and the first three
        // become sourceEpisodeIds.
        val recent = episodes[pairKey].orEmpty().filter {
            nowMillis - it.createdAt <= TimeUnit.HOURS.toMillis(48)
        }
        // Recent friction or rivalry episodes add an eighth of their salience.
        val frictionSignal = recent.filter {
            it.eventType == SocialGraphEventType.Friction ||
                it.eventType == SocialGraphEventType.Rivalry
        }.sumOf { it.salience / 8 }
        // Uses integer division. For example, tension 70 and rivalry 20 give 70 + 10 = 80. One
        // friction episode with salience 40 adds 5, for 85, which clears the threshold of 78.
        var score = axes.tension + axes.rivalry / 2 + frictionSignal
        // The style adjustment applies only when the pair key splits into ids and the second id
        // matches a known friend. Otherwise the raw score stands.
        val targetSignal = socialWorldPairIds(pairKey)
            ?.second
            ?.let { targetId ->
                friends.firstOrNull { it.id == targetId }
            }
            ?.let { target -> socialStylePlanningSignal(target, socialStyleProfiles, nowMillis) }
        if (targetSignal != null) {
            score = socialWorldStyleAdjustedMisunderstandingScore(score, targetSignal)
        }
        // The threshold is checked before the cap. Any pair scoring over 100 ties at 100, and the
        // pair-key ordering then decides between them.
        if (score < 78) return@mapNotNull null
        Triple(pairKey, axes, recent) to score.coerceAtMost(100)
    }.sortedWith(compareByDescending<Pair<Triple<String, SocialRelationAxes, List<RelationshipEpisode>>, Int>> {
        it.second
    }.thenBy { it.first.first }).firstOrNull() ?: return null

    val pairKey = candidateRow.first.first
    val score = candidateRow.second
    // The first id of the pair is the initiator and the second is the target. If either cannot be
    // found, the result is null rather than the next-ranked pair.
    val pairIds = socialWorldPairIds(pairKey) ?: return null
    val initiator = friends.firstOrNull { it.id == pairIds.first } ?: return null
    val target = friends.firstOrNull { it.id == pairIds.second } ?: return null
    val witnessId = socialWorldWitnessId(pairKey, friends, groupChats)
    val placement = socialWorldSurfacePlacement(pairKey, witnessId, groupChats)
    val reason = if (candidateRow.first.second.rivalry >= 58) "status_pressure" else "tone_mismatch"
    val misunderstanding = SocialWorldMisunderstanding(
        pairKey = pairKey,
        actorId = initiator.id,
        targetId = target.id,
        witnessId = witnessId,
        status = SocialWorldMisunderstandingStatus.Active,
        reason = reason,
        openedAtMillis = nowMillis,
        lastUpdatedAtMillis = nowMillis,
    )
    // One hour out, plus a jitter keyed by the pair and bounded by the 45-minute argument.
    val scheduledAt = nowMillis +
        TimeUnit.HOURS.toMillis(1) +
        socialWorldJitter("$pairKey|misunderstanding", TimeUnit.MINUTES.toMillis(45))
    val summaryZh = "${initiator.name} 和 ${target.name} 的关系里有一点误读，适合低频地在群里露出一点余波。"
    val summaryEn = "${initiator.name} and ${target.name} have a small misread between them that can surface as a restrained room ripple."
    return SocialWorldCandidate(
        kind = SocialWorldCandidateKind.Misunderstanding,
        surface = placement.surface,
        pairKey = pairKey,
        actorId = initiator.id,
        targetId = target.id,
        witnessId = witnessId,
        groupChatId = placement.groupChatId,
        relatedPairKeys = socialWorldRelatedPairKeys(initiator.id, target.id, witnessId),
        triggerEpisodeIds = candidateRow.first.third.take(3).map { it.id },
        sharedMemoryVisibility = placement.visibility,
        misunderstandingKey = misunderstanding.key,
        score = score,
        notBeforeMillis = scheduledAt,
        expiresAtMillis = scheduledAt + socialWorldCandidateTtlMillis,
        createdAtMillis = nowMillis,
        summaryZh = summaryZh,
        summaryEn = summaryEn,
    ) to misunderstanding
}

/**
 * Picks a single recent Support, Ambiguity or Banter episode from any pair and turns it into a
 * SharedMemory or TriadicRipple candidate. Returns null when no episode, axes, friend or arc
 * permission fits.
 */
private fun socialWorldSharedMemoryCandidate(
    friends: List<Friend>,
    groupChats: List<GroupChat>,
    relationAxes: Map<String, SocialRelationAxes>,
    episodes: Map<String, List<RelationshipEpisode>>,
    existingCandidates: List<SocialWorldCandidate>,
    arcs: Map<String, SocialRelationshipArc>,
    socialStyleProfiles: Map<String, SocialStyleProfile>,
    nowMillis: Long,
    tuningProfile: SocialCadenceTuningProfile,
): SocialWorldCandidate? {
    // Episodes from all pairs are pooled. Only those from the last 36 hours whose pair passes its
    // cooldown are kept. The highest salience wins, and on a tie the newest wins.
    val episode = episodes.values
        .flatten()
        .filter {
            nowMillis - it.createdAt <= TimeUnit.HOURS.toMillis(36) &&
                socialWorldPairCooldownSatisfied(it.pairKey, existingCandidates, nowMillis, tuningProfile)
        }
        .filter {
            it.eventType == SocialGraphEventType.Support ||
                it.eventType == SocialGraphEventType.Ambiguity ||
                it.eventType == SocialGraphEventType.Banter
        }
        .sortedWith(compareByDescending<RelationshipEpisode> { it.salience }.thenByDescending { it.createdAt })
        .firstOrNull() ?: return null
    // If the winning episode's pair has no axes, the function returns null instead of trying the
    // next episode.
    val axes = relationAxes[episode.pairKey] ?: return null
    val actor = friends.firstOrNull { it.id == episode.actorId } ?: return null
    val target = friends.firstOrNull { it.id == episode.targetId } ?: return null
    val witnessId = socialWorldWitnessId(episode.pairKey, friends, groupChats)
    val placement = socialWorldSurfacePlacement(episode.pairKey, witnessId, groupChats)
    // Having a witness turns the memory into a triadic ripple. Without one, it stays a private
    // shared memory.
    val kind = if (witnessId == null) {
        SocialWorldCandidateKind.SharedMemory
    } else {
        SocialWorldCandidateKind.TriadicRipple
    }
    // Arc permission is checked after the kind is fixed. A refused kind ends the call instead of
    // falling back to the other kind.
    if (!relationshipArcAllowsCandidate(kind, episode.pairKey, arcs, nowMillis)) return null
    val targetSignal = socialStylePlanningSignal(target, socialStyleProfiles, nowMillis)
    // A 90-minute base scaled by the target's style delay multiplier, plus a jitter keyed by the
    // episode and bounded by one hour.
    val scheduledAt = nowMillis +
        (TimeUnit.MINUTES.toMillis(90) * socialWorldStyleDelayMultiplier(targetSignal)).toLong() +
        socialWorldJitter("${episode.id}|shared", TimeUnit.HOURS.toMillis(1))
    val summary = socialWorldStyledRippleSummary(
        "${actor.name} 和 ${target.name} 最近有一段共同记忆，可以作为低频社交余波。" to
            "${actor.name} and ${target.name} have a recent shared memory that can become a low-frequency social ripple.",
        targetSignal,
    )
    return SocialWorldCandidate(
        kind = kind,
        surface = placement.surface,
        pairKey = episode.pairKey,
        actorId = actor.id,
        targetId = target.id,
        witnessId = witnessId,
        groupChatId = placement.groupChatId,
        relatedPairKeys = socialWorldRelatedPairKeys(actor.id, target.id, witnessId),
        triggerEpisodeIds = listOf(episode.id),
        sharedMemoryVisibility = placement.visibility,
        score = socialWorldStyleAdjustedSharedMemoryScore(
            baseScore = (episode.salience + axes.warmth / 5).coerceIn(52, 100),
            targetSignal = targetSignal,
        ),
        notBeforeMillis = scheduledAt,
        expiresAtMillis = scheduledAt + socialWorldCandidateTtlMillis,
        createdAtMillis = nowMillis,
        summaryZh = summary.summaryZh,
        summaryEn = summary.summaryEn,
        relationshipNarrativeSummaryZh = summary.narrativeZh,
        relationshipNarrativeSummaryEn = summary.narrativeEn,
    )
}

/**
 * Scores how strongly a narrative posture should drive planning, using integer arithmetic. Stable
 * always yields 0, and every result is clamped to the range 0 to 92.
 */
private fun socialWorldNarrativePlanningScore(
    narrative: SocialRelationshipNarrative,
    axes: SocialRelationAxes,
): Int {
    val base = when (narrative.posture) {
        // For example, warmth 60, trust 30 and supportCount 8 give 54 + 15 + 5 + 12 = 86. The
        // support term is capped at 12.
        SocialRelationshipPosture.Warming ->
            54 + axes.warmth / 4 + axes.trust / 6 + minOf(12, narrative.supportCount * 2)
        // Tension of 50 or more adds nothing through the middle term. Tension 20 adds 10.
        SocialRelationshipPosture.Repairing ->
            56 + axes.trust / 6 + maxOf(0, 50 - axes.tension) / 3 + minOf(10, narrative.repairCount * 3)
        // The friction term has no cap of its own, so only the final clamp to 92 limits it.
        SocialRelationshipPosture.Strained ->
            50 + axes.tension / 4 + narrative.frictionCount * 3
        SocialRelationshipPosture.Playful ->
            52 + axes.familiarity / 5 + axes.attraction / 6
        SocialRelationshipPosture.Stable -> 0
    }
    return base.coerceIn(0, 92)
}

/**
 * Maps a posture to a candidate kind. Only Warming and Playful can become TriadicRipple, and only
 * when a witness exists. Repairing, Strained and Stable always map to OffscreenBeat.
 */
private fun socialWorldNarrativeCandidateKind(
    posture: SocialRelationshipPosture,
    witnessId: String?,
): SocialWorldCandidateKind {
    return when (posture) {
        SocialRelationshipPosture.Warming ->
            if (witnessId == null) {
                SocialWorldCandidateKind.SharedMemory
            } else {
                SocialWorldCandidateKind.TriadicRipple
            }
        SocialRelationshipPosture.Repairing,
        SocialRelationshipPosture.Strained,
        SocialRelationshipPosture.Stable,
        -> SocialWorldCandidateKind.OffscreenBeat
        SocialRelationshipPosture.Playful ->
            if (witnessId == null) {
                SocialWorldCandidateKind.OffscreenBeat
            } else {
                SocialWorldCandidateKind.TriadicRipple
            }
    }
}

/**
 * Base delay before a narrative beat. Playful is quickest at 90 minutes, and Stable waits longest
 * at 6 hours.
 */
private fun socialWorldNarrativeDelay(posture: SocialRelationshipPosture): Long {
    return when (posture) {
        SocialRelationshipPosture.Warming -> TimeUnit.HOURS.toMillis(2)
        SocialRelationshipPosture.Repairing -> TimeUnit.HOURS.toMillis(3)
        SocialRelationshipPosture.Strained -> TimeUnit.HOURS.toMillis(4)
        SocialRelationshipPosture.Playful -> TimeUnit.MINUTES.toMillis(90)
        SocialRelationshipPosture.Stable -> TimeUnit.HOURS.toMillis(6)
    }
}

/**
 * Returns a Chinese and English summary pair for each posture, in that order, matching the
 * summaryZh and summaryEn order used by the builders.
 */
private fun socialWorldNarrativeCandidateSummary(
    actorName: String,
    targetName: String,
    posture: SocialRelationshipPosture,
): Pair<String, String> {
    return when (posture) {
        SocialRelationshipPosture.Warming ->
            "$actorName 和 $targetName 的长期支持感可以低频地变成一段自然共享记忆。" to
                "$actorName and $targetName can let their warmer support history surface as a low-frequency shared memory."
        SocialRelationshipPosture.Repairing ->
            "$actorName 和 $targetName 的修复还在继续，适合一个轻轻确认的生活化片段。" to
                "$actorName and $targetName are still repairing, so a small confirming beat fits better than fresh drama."
        SocialRelationshipPosture.Strained ->
            "$actorName 和 $targetName 最近有点紧，适合先安排一个降温而不是升级矛盾的片段。" to
                "$actorName and $targetName need a cool-down beat instead of another conflict escalation."
        SocialRelationshipPosture.Playful ->
            "$actorName 和 $targetName 的玩笑感可以变成轻微接话，不需要解释关系。" to
                "$actorName and $targetName can carry a playful thread through timing rather than explanation."
        SocialRelationshipPosture.Stable ->
            "$actorName 和 $targetName 暂时维持稳定。" to
                "$actorName and $targetName are stable for now."
    }
}

/*
 * Pure helper logic for a simulated social world and for per-friend mind state; nothing here keeps
 * state between calls, so each result comes only from its arguments and the clock value passed in.
 * Pair keys shaped "a|b" are parsed into two ids and then used to choose where a pair's event
 * surfaces, which friend can witness it, and whether cooldowns allow a new candidate. Feedback
 * text is sorted into an event type by keyword matching and then scored for salience. The
 * mind-state functions build a baseline from relationship numbers and nudge it once per user turn,
 * clamping every percentage to 0..100.
 */
/**
 * Places a pair's event in a group chat only when a group holds both ids, and the witness too if
 * one is given; otherwise it falls back to the moment feed with no chat id.
 */
private fun socialWorldSurfacePlacement(
    pairKey: String,
    witnessId: String?,
    groupChats: List<GroupChat>
): SocialWorldPlacement {
    // A malformed pair key does not fail; it gets the same moment-feed placement as the
    // no-shared-group case.
    val pair = socialWorldPairIds(pairKey) ?: return SocialWorldPlacement(
        SocialWorldSurface.Moment,
        null,
        RelationshipVisibility.MomentAudience
    )
    // When several groups qualify, the one whose lowercased name sorts first wins; sortedBy is
    // stable, so equal names keep the order of groupChats.
    val sharedGroup = groupChats
        .filter { chat ->
            chat.memberIds.contains(pair.first) &&
                chat.memberIds.contains(pair.second) &&
                (witnessId == null || chat.memberIds.contains(witnessId))
        }
        .sortedBy { it.name.lowercase(Locale.ROOT) }
        .firstOrNull()
    return if (sharedGroup != null) {
        SocialWorldPlacement(
            SocialWorldSurface.GroupChat,
            sharedGroup.id,
            RelationshipVisibility.GroupRoom
        )
    } else {
        SocialWorldPlacement(
            SocialWorldSurface.Moment,
            null,
            RelationshipVisibility.MomentAudience
        )
    }
}

/**
 * Picks a third friend who shares at least one group with both sides of the pair; returns null for
 * a bad key or when no such friend exists.
 */
private fun socialWorldWitnessId(
    pairKey: String,
    friends: List<Friend>,
    groupChats: List<GroupChat>
): String? {
    val pair = socialWorldPairIds(pairKey) ?: return null
    // Members of every group that contains both sides of the pair.
    val eligibleMemberIds = groupChats
        .filter { it.memberIds.contains(pair.first) && it.memberIds.contains(pair.second) }
        .flatMap { it.memberIds }
        .toSet()
    // Sorting by lowercased name and then by id makes the choice independent of list order, so the
    // same inputs always yield the same witness.
    return friends
        .filter { it.id != pair.first && it.id != pair.second && eligibleMemberIds.contains(it.id) }
        .sortedWith(compareBy<Friend> { it.name.lowercase(Locale.ROOT) }.thenBy { it.id })
        .firstOrNull()
        ?.id
}

/**
 * With a witness w, actor a and target t, this gives the keys for (a,w) and (t,w), in that order;
 * with no witness, there are no related pairs.
 */
private fun socialWorldRelatedPairKeys(actorId: String, targetId: String, witnessId: String?): List<String> {
    if (witnessId == null) return emptyList()
    return listOf(socialPairKey(actorId, witnessId), socialPairKey(targetId, witnessId))
}

/**
 * True when no candidate for this pair falls inside the cooldown window; with a window W, a
 * candidate created W-1 ms ago blocks and one created exactly W ms ago does not.
 */
private fun socialWorldPairCooldownSatisfied(
    pairKey: String,
    candidates: List<SocialWorldCandidate>,
    nowMillis: Long,
    tuningProfile: SocialCadenceTuningProfile
): Boolean {
    return candidates.none {
        it.pairKey == pairKey &&
            nowMillis - it.createdAtMillis < pairCandidateCooldownMillis(tuningProfile)
    }
}

/**
 * Cooldowns are keyed by pair key and reason joined with "|"; a missing entry or a null end time
 * counts as inactive.
 */
private fun socialWorldMisunderstandingCooldownActive(
    pairKey: String,
    reason: String,
    cooldowns: Map<String, SocialMisunderstandingCooldown>,
    nowMillis: Long
): Boolean {
    // Strict comparison, so a cooldown ending exactly at nowMillis is already over.
    return cooldowns["$pairKey|$reason"]?.cooldownUntilMillis?.let { it > nowMillis } == true
}

/**
 * Splits on "|" and needs exactly two non-blank parts: "a|b" gives ("a","b"), while "a|b|c", "a|"
 * and "ab" give null; parts are not trimmed.
 */
internal fun socialWorldPairIds(pairKey: String): Pair<String, String>? {
    val parts = pairKey.split("|")
    if (parts.size != 2 || parts[0].isBlank() || parts[1].isBlank()) return null
    return parts[0] to parts[1]
}

/**
 * Deterministic offset in [0, rangeMillis) taken from the seed's hash, so the same seed always
 * gets the same delay; a zero or negative range gives 0.
 */
private fun socialWorldJitter(seed: String, rangeMillis: Long): Long {
    if (rangeMillis <= 0L) return 0L
    return socialWorldStableHash(seed) % rangeMillis
}

// Polynomial rolling hash, masked to stay non-negative.
private fun socialWorldStableHash(text: String): Long {
    // The start value and the multiplier 31 fold each character into a Long that wraps on
    // overflow, so long strings still hash without error.
    var value = 1_125_899_906_842_597L
    for (character in text) {
        value = value * 31L + character.code.toLong()
    }
    return value and Long.MAX_VALUE
}

/**
 * Friction keywords take priority over the candidate kind; only when none appear does the kind
 * choose the type.
 */
private fun socialWorldFeedbackEventType(
    candidate: SocialWorldCandidate,
    visibleText: String,
    responderId: String
): SocialGraphEventType {
    if (socialWorldTextSuggestsFriction(visibleText)) return SocialGraphEventType.Friction
    // The when has no else branch, so adding a candidate kind fails to compile until it is handled
    // here.
    return when (candidate.kind) {
        SocialWorldCandidateKind.RepairAttempt -> if (socialWorldTextSuggestsRepairAcceptance(visibleText)) {
            SocialGraphEventType.Support
        } else {
            SocialGraphEventType.Agreement
        }
        SocialWorldCandidateKind.Misunderstanding -> {
            // A reply from the misunderstanding's target reads as Banter; a reply from anyone else
            // reads as Ambiguity.
            if (responderId == candidate.targetId) SocialGraphEventType.Banter else SocialGraphEventType.Ambiguity
        }
        SocialWorldCandidateKind.SharedMemory,
        SocialWorldCandidateKind.TriadicRipple -> SocialGraphEventType.Support
        SocialWorldCandidateKind.OffscreenBeat -> SocialGraphEventType.Agreement
    }
}

/**
 * Salience is a base per event type plus the candidate score divided by 12, clamped to 45..92; a
 * rejected review gives 0.
 */
private fun socialWorldFeedbackSalience(
    candidate: SocialWorldCandidate,
    eventType: SocialGraphEventType,
    review: SocialWorldTextReview
): Int {
    if (review.shouldReject) return 0
    val base = when (eventType) {
        SocialGraphEventType.Support -> 78
        SocialGraphEventType.Friction -> 72
        SocialGraphEventType.Rivalry -> 72
        SocialGraphEventType.Banter -> 64
        SocialGraphEventType.Ambiguity -> 64
        SocialGraphEventType.Agreement -> 58
    }
    // Integer division truncates: Support with score 240 gives 78+20=98, clamped to 92; Agreement
    // with score -300 gives 58-25=33, raised to 45.
    return (base + candidate.score / 12).coerceIn(45, 92)
}

/**
 * Any one term found anywhere in the text is enough; matching is by substring, not by whole word.
 */
private fun socialWorldTextSuggestsRepairAcceptance(text: String): Boolean {
    return text.containsAny(
        "no worries",
        "it's okay",
        "its okay",
        "i get it",
        "got what you meant",
        "sorry",
        "my bad",
        "\u6ca1\u4e8b",
        "\u6ca1\u5173\u7cfb",
        "\u6211\u61c2",
        "\u6211\u660e\u767d",
        "\u7406\u89e3",
        "\u521a\u624d\u6211\u4e5f",
        "\u62b1\u6b49",
        "\u5bf9\u4e0d\u8d77",
        "\u4e0d\u597d\u610f\u601d"
    )
}

private fun socialWorldTextSuggestsFriction(text: String): Boolean {
    return text.containsAny(
        "whatever",
        "forget it",
        "you always",
        "not funny",
        "stop",
        "\u7b97\u4e86",
        "\u522b\u8bf4\u4e86",
        "\u4f60\u603b\u662f",
        "\u4e0d\u597d\u7b11",
        "\u5c11\u6765",
        "\u61d2\u5f97"
    )
}

/**
 * Both the text and each term are lowercased with the root locale, so English terms match
 * regardless of case.
 */
private fun String.containsAny(vararg terms: String): Boolean {
    val normalized = lowercase(Locale.ROOT)
    return terms.any { normalized.contains(it.lowercase(Locale.ROOT)) }
}

/**
 * The bias flags come from substring checks on personality plus relationship text; each drive and
 * affect value is a fixed base shifted by the inputs, then clamped to 0..100.
 */
fun baselineMindState(
    friend: Friend,
    trust: Int,
    affection: Int,
    tension: Int,
    energy: Int,
    socialNeed: Int,
    nowMillis: Long = System.currentTimeMillis()
): MindStateV2 {
    val relationshipText = (friend.personality + " " + friend.relationship).lowercase(Locale.ROOT)
    val curiosityBias = if (relationshipText.contains("curious") || relationshipText.contains("好奇")) 12 else 0
    val safetyBias = if (
        relationshipText.contains("guarded") ||
        relationshipText.contains("reserved") ||
        relationshipText.contains("慢热") ||
        relationshipText.contains("高冷")
    ) 8 else 0
    // For example, affection 60 and socialNeed 40 make the first drive 30+20+10=60, and the last
    // drive is energy minus socialNeed/6.
    val drives = DriveState(
        clampedPercent(30 + affection / 3 + socialNeed / 4),
        clampedPercent(42 + safetyBias - socialNeed / 5),
        clampedPercent(42 + curiosityBias),
        clampedPercent(72 - tension / 3),
        clampedPercent(54 + safetyBias),
        clampedPercent(48 + trust / 8),
        clampedPercent(energy - socialNeed / 6)
    )
    val affect = AffectState(
        clampedPercent(38 + affection / 4 + trust / 6 - tension / 4),
        clampedPercent(28 + tension / 5),
        clampedPercent(42 + energy / 5),
        clampedPercent(tension / 4),
        clampedPercent(affection / 5),
        clampedPercent(safetyBias * 2),
        drives.curiosity,
        clampedPercent(socialNeed / 2)
    )
    // The narrative tone checks tension first: tension 60 with trust 80 gives "cautious", and only
    // tension below 55 lets trust 65 or more give "secure".
    return MindStateV2(
        drives = drives,
        affect = affect,
        attention = AttentionFrame(
            focusType = MindAttentionFocus.Idle,
            focusId = friend.id,
            focusSummary = "ordinary day",
            salience = (socialNeed / 2).coerceAtLeast(20),
            startedAt = nowMillis
        ),
        goals = GoalStack(
            longTerm = listOf("keep a coherent bond with the user")
        ),
        narrative = SelfNarrativeState(
            "baseline",
            if (tension >= 55) "cautious" else if (trust >= 65) "secure" else "open",
            clampedPercent(72 - trust / 3)
        ),
        lastUpdatedAt = nowMillis
    )
}

/**
 * Each signal is a small integer multiplier added to the prior drives and affect, with every field
 * clamped to 0..100; the result is a copy, and the input state is never changed.
 */
fun applyMindStateTurn(
    state: MindStateV2,
    friendId: String,
    userIntent: String,
    careSignal: Int,
    validationSignal: Int,
    disrespectSignal: Int,
    boundaryPressure: Int,
    closenessBid: Int,
    noveltySignal: Int,
    topicTags: List<String>,
    suggestedGoals: List<String>,
    nowMillis: Long = System.currentTimeMillis()
): MindStateV2 {
    // Up to three trimmed, non-empty tags become the topic; if none remain, the user intent stands
    // in.
    val tags = topicTags.map { it.trim() }.filter { it.isNotEmpty() }.take(3).joinToString(", ").ifBlank { userIntent }
    val drives = state.drives.copy(
        affiliation = clampedPercent(state.drives.affiliation + careSignal * 4 + validationSignal * 3 + closenessBid * 4 - disrespectSignal * 5),
        safety = clampedPercent(state.drives.safety + validationSignal * 3 - boundaryPressure * 4 - disrespectSignal * 5),
        solitudeNeed = clampedPercent(state.drives.solitudeNeed + boundaryPressure * 2 - careSignal + disrespectSignal * 2),
        curiosity = clampedPercent(state.drives.curiosity + noveltySignal * 4),
        socialBattery = clampedPercent(state.drives.socialBattery - maxOf(2, disrespectSignal + boundaryPressure + closenessBid + noveltySignal + 1))
    )
    // Disrespect weighs most on valence (-6 per unit), and boundary pressure raises both arousal
    // and anger.
    val affect = state.affect.copy(
        valence = clampedPercent(state.affect.valence + careSignal * 4 + validationSignal * 3 - disrespectSignal * 6 - boundaryPressure * 4),
        arousal = clampedPercent(state.affect.arousal + noveltySignal * 3 + boundaryPressure * 4 + disrespectSignal * 3),
        anger = clampedPercent(state.affect.anger + disrespectSignal * 5 + boundaryPressure * 2),
        interest = clampedPercent(state.affect.interest + noveltySignal * 4),
        gratitude = clampedPercent(state.affect.gratitude + careSignal * 4 + validationSignal * 2),
        loneliness = clampedPercent(state.affect.loneliness - careSignal * 2 - closenessBid + boundaryPressure)
    )
    // An explicit suggested goal always wins; after that, boundary or disrespect signals take
    // precedence over care, and care over novelty.
    val focusedGoal = when {
        suggestedGoals.isNotEmpty() -> suggestedGoals.first()
        boundaryPressure > 0 || disrespectSignal > 0 -> "protect boundaries"
        careSignal > 0 || closenessBid > 0 -> "stay emotionally available"
        noveltySignal > 0 -> "explore the topic"
        else -> userIntent
    }
    // The attention salience counts disrespect twice (8 plus 6 per unit); for example, care 1 and
    // closenessBid 1 give 48+8+4=60 within the 35..96 clamp.
    return state.copy(
        drives = drives,
        affect = affect,
        attention = AttentionFrame(
            focusType = MindAttentionFocus.UserConversation,
            focusId = friendId,
            focusSummary = tags,
            salience = (48 + (disrespectSignal + boundaryPressure + closenessBid + noveltySignal) * 8 + careSignal * 4 + disrespectSignal * 6).coerceIn(35, 96),
            startedAt = nowMillis
        ),
        goals = GoalStack(
            longTerm = state.goals.longTerm.ifEmpty { listOf("keep a coherent bond with the user") },
            today = (suggestedGoals + state.goals.today).filter { it.isNotBlank() }.take(5),
            activeIntent = focusedGoal,
            unresolvedCommitments = state.goals.unresolvedCommitments.take(6)
        ),
        narrative = SelfNarrativeState(
            "user_intent=$userIntent; topics=$tags",
            when {
                // Any boundary pressure or disrespect turns the tone protective for this turn,
                // whatever the earlier tone was.
                boundaryPressure > 0 || disrespectSignal > 0 -> "protective"
                else -> "attentive"
            },
            clampedPercent(state.narrative.uncertainty + boundaryPressure * 3 - validationSignal * 2 - careSignal),
            state.narrative.lastReflectedAt
        ),
        lastUpdatedAt = nowMillis
    )
}

/**
 * Multiplies all nine delta fields by the same weight; a weight of 0 zeroes the delta.
 */
private fun SocialRelationDelta.scaled(weight: Int): SocialRelationDelta {
    return copy(
        familiarity = familiarity * weight,
        warmth = warmth * weight,
        trust = trust * weight,
        tension = tension * weight,
        rivalry = rivalry * weight,
        attraction = attraction * weight,
        reciprocity = reciprocity * weight,
        statusPressure = statusPressure * weight,
        disclosureDepth = disclosureDepth * weight
    )
}

/**
 * Adds the delta to the six listed axes and clamps each to 0..100; reciprocity, statusPressure and
 * disclosureDepth from the delta play no part here.
 */
internal fun SocialRelationAxes.applying(delta: SocialRelationDelta): SocialRelationAxes {
    return copy(
        familiarity = clampedPercent(familiarity + delta.familiarity),
        warmth = clampedPercent(warmth + delta.warmth),
        trust = clampedPercent(trust + delta.trust),
        tension = clampedPercent(tension + delta.tension),
        rivalry = clampedPercent(rivalry + delta.rivalry),
        attraction = clampedPercent(attraction + delta.attraction)
    )
}

/**
 * Shared clamp for every percentage field, so overshooting signals saturate at 0 or 100 instead of
 * going out of range.
 */
private fun clampedPercent(value: Int): Int = value.coerceIn(0, 100)

/*
 * Each selector filters the friend list, scores or ranks the survivors, and sorts them with
 * lowercased name, then id, as final tie-breaks, so equal inputs always give the same pick.
 * Private-chat and persona fallback selection read the same per-friend active-chat counts and
 * user-chat cooldown from RuntimeMetadata, so both skip friends at two or more that day. None of
 * these functions update runtime, so repeated calls with unchanged inputs return the same result.
 */
// Selectors that choose a friend or friends for proactive private chats, automatic moments and persona fallback
// chats, applying daily counts, cooldowns and score ordering.
fun selectProactivePrivateChatCandidate(friends: List<Friend>, runtime: RuntimeMetadata, nowMillis: Long = System.currentTimeMillis(), scoreForFriend: (Friend) -> Int): Friend? {
    val lastGlobalMillis = runtime.globalLastActiveChatTime
    // A global gap applies across all friends: a recent proactive chat blocks every candidate,
    // while a null time skips the check.
    if (lastGlobalMillis != null && nowMillis - lastGlobalMillis < LifeExpressionCadence.minimumGlobalPrivateChatGapMillis) return null
    val countsByFriend = dailyCountsFor(runtime.activeChatCountToday, runtime.activeChatCountTrackDate, nowMillis)
    // With a user chat at t, the friend is excluded until now reaches t plus base plus buffer; a
    // null time never excludes.
    val cooldown = LifeExpressionCadence.activeChatRecentUserCooldownMillis + LifeExpressionCadence.activeChatRecentUserCooldownBufferMillis
    // Only positive scores qualify, so a score of zero or less removes a friend; the highest score
    // wins.
    return friends.asSequence()
        .filterNot { it.isMuted }
        .filter { (countsByFriend[it.id] ?: 0) < LifeExpressionCadence.activeChatDailyLimit }
        .filter { val lastUserMillis = runtime.lastUserChatTime[it.id]; lastUserMillis == null || nowMillis - lastUserMillis >= cooldown }
        .map { friend -> friend to scoreForFriend(friend) }
        .filter { it.second > 0 }
        .sortedWith(compareByDescending<Pair<Friend, Int>> { it.second }.thenBy { it.first.name.lowercase() }.thenBy { it.first.id })
        .firstOrNull()?.first
}

fun selectAutoMomentCandidates(friends: List<Friend>, runtime: RuntimeMetadata, nowMillis: Long = System.currentTimeMillis(), limit: Int, scoreForFriend: (Friend) -> Int, canPublishForFriend: (Friend) -> Boolean = { true }): List<Friend> {
    // A non-positive limit returns before counts are read or any callback runs.
    if (limit <= 0) return emptyList()
    val countsByFriend = dailyCountsFor(runtime.autoMomentCountToday, runtime.autoMomentCountTrackDate, nowMillis)
    // Unlike private chat, pinned friends and group-session ids are excluded; canPublishForFriend
    // runs before scoring, so rejected friends are never scored.
    return friends.asSequence()
        .filterNot { it.isMuted || it.id == "sys" || it.isPinned || it.id.startsWith("session-group-") }
        .filter { (countsByFriend[it.id] ?: 0) < LifeExpressionCadence.autoMomentDailyLimit }
        .filter(canPublishForFriend)
        .map { friend -> friend to scoreForFriend(friend) }
        .filter { it.second > 0 }
        .sortedWith(compareByDescending<Pair<Friend, Int>> { it.second }.thenBy { it.first.name.lowercase() }.thenBy { it.first.id })
        .take(limit)
        .map { it.first }
        .toList()
}

fun selectPersonaFallbackActiveChatCandidate(friends: List<Friend>, runtime: RuntimeMetadata, nowMillis: Long = System.currentTimeMillis(), hasAnyActiveRun: Boolean, duePrivateChatCount: Int, duePrivateChatFriendIds: Set<String>, socialNeedForFriend: (Friend) -> Int, trustForFriend: (Friend) -> Int): Friend? {
    if (hasAnyActiveRun || !LifeExpressionCadence.canUsePersonaFallbackActiveChat(duePrivateChatCount, runtime.globalLastActiveChatTime, nowMillis)) return null
    val countsByFriend = dailyCountsFor(runtime.activeChatCountToday, runtime.activeChatCountTrackDate, nowMillis)
    val cooldown = LifeExpressionCadence.activeChatRecentUserCooldownMillis + LifeExpressionCadence.activeChatRecentUserCooldownBufferMillis
    // Friends already due a private chat are skipped, and no score filter applies. A friend never
    // proactively chatted gets Long.MIN_VALUE and sorts first; otherwise the oldest last chat
    // wins, then higher social need, then higher trust.
    return friends.asSequence()
        .filterNot { it.isMuted || it.id == "sys" }
        .filter { it.id !in duePrivateChatFriendIds }
        .filter { (countsByFriend[it.id] ?: 0) < LifeExpressionCadence.activeChatDailyLimit }
        .filter { val lastUserMillis = runtime.lastUserChatTime[it.id]; lastUserMillis == null || nowMillis - lastUserMillis >= cooldown }
        .map { PersonaFallbackActiveChatCandidateScore(it, runtime.lastActiveChatTime[it.id] ?: Long.MIN_VALUE, socialNeedForFriend(it), trustForFriend(it)) }
        .sortedWith(compareBy<PersonaFallbackActiveChatCandidateScore> { it.lastActiveChatAtMillis }.thenByDescending { it.socialNeed }.thenByDescending { it.trust }.thenBy { it.friend.name.lowercase() }.thenBy { it.friend.id })
        .firstOrNull()?.friend
}

fun canUsePersonaFallbackMoment(dueLifeMomentCount: Int, lastAutoMomentAtMillis: Long?, nowMillis: Long): Boolean {
    // Any due life moment blocks the fallback; with last moment at t and gap G, now t+G returns
    // true.
    if (dueLifeMomentCount > 0) return false
    return if (lastAutoMomentAtMillis == null) true else nowMillis - lastAutoMomentAtMillis >= LifeExpressionCadence.personaFallbackMomentGapMillis
}

/*
 * Picks a persona for a fallback moment post, builds that post's prompt, screens generated text
 * against earlier texts, and turns direct, group and proactive chat replies into ordered message
 * bubbles. Moment selection reads only RuntimeMetadata and caller-supplied lambdas. Direct replies
 * go through sanitizing, reply-shape inference, splitting, bubble-count normalization, the emoji
 * habit and a final sanitize, in that order. Proactive replies are deduplicated segment by segment
 * against recent AI texts and against segments already kept. The only shared state is the
 * immutable sentence regex.
 */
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
// internal fun String.containsCjk(): Boolean
// private fun dailyCountsFor(counts: Map<String, Int>, trackDateMillis: Long?, nowMillis: Long): Map<String, Int>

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
        .filterNot { it.isMuted }
        .filter { it.id !in dueLifeMomentFriendIds }
        .filter { (dailyCounts[it.id] ?: 0) < LifeExpressionCadence.autoMomentDailyLimit }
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
    return if (normalizeAppLanguageCode(languageCode) == "en" && polished.containsCjk()) {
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

/*
 * Turns a chat reply into a suitable number of message bubbles, reviews generated moment text, and
 * maps a friend's persona text to a runtime mode. directChatBubbleTargetRange picks an allowed
 * bubble count from the user's message, the reply shape and how the reply reads.
 * normalizeDirectChatBubbleCount then merges or splits segments to fit that count. Both lean on
 * sanitizeDirectChatBubbleContent, which flattens each bubble onto one line.
 * reviewMomentOutputConsistency works alone, collecting keyword-based reasons why a generated post
 * should be rejected.
 */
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
            val edgePairPenalty = if (index == 0 || index + 1 == normalized.lastIndex) 18 else 0
            normalized[index].length + normalized[index + 1].length + edgePairPenalty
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

/*
 * Helpers for app language choice and for cleaning up text generated for friends. Language codes
 * pass through normalizeAppLanguageCode, which only returns codes listed in supportedAppLanguages.
 * The option lookup, the layout-direction keys and the localized defaults all rely on that.
 * repairMomentOutputConsistency first reviews a rejected post against the friend's state. It then
 * builds a Chinese or English rewrite prompt that lists the reasons and the state the rewrite must
 * keep. The other helpers fill default draft fields, pick a label format and derive an emoji style
 * from profile keywords.
 */
fun repairMomentOutputConsistency(
    rejectedText: String,
    friend: Friend,
    beat: LifeBeat?,
    relationshipTension: Int,
    currentLocation: String? = null,
    currentProject: String? = null,
    currentIntention: String? = null,
    languageCode: String = "en",
): OutputConsistencyRepair {
    // The review receives the location and project but not the intention. Its reasons feed the
    // prompt's repair list.
    val review = reviewMomentOutputConsistency(
        text = rejectedText,
        friend = friend,
        beat = beat,
        relationshipTension = relationshipTension,
        currentLocation = currentLocation,
        currentProject = currentProject,
        languageCode = languageCode,
    )
    val isZh = normalizeAppLanguageCode(languageCode) == "zh"
    // Each expected value prefers the current argument over the beat's own field, and blank
    // strings are skipped. For example, currentLocation "  " with a beat scene "Cafe" gives
    // "Cafe".
    val expectedLocation = listOfNotNull(currentLocation, beat?.localizedScene(languageCode)).firstNotNullOfOrNull { it.trim().takeIf(String::isNotBlank) }
    val expectedProject = listOfNotNull(currentProject, beat?.project).firstNotNullOfOrNull { it.trim().takeIf(String::isNotBlank) }
    val expectedIntention = listOfNotNull(currentIntention, beat?.intention).firstNotNullOfOrNull { it.trim().takeIf(String::isNotBlank) }
    // A null beat, or a blank summary, leaves this null, so the prompt prints "unspecified" or
    // "未指定".
    val actualOutcome = beat?.localizedSummary(languageCode)?.trim()?.takeIf { it.isNotBlank() }
    // joinToString separates labels with ", ". When the review has no reasons, a generic failure
    // phrase is used instead.
    val reasons = review.reasons.joinToString { repairReasonLabel(it.name) }.ifBlank { if (isZh) "状态一致性失败" else "failed state consistency" }
    // trimIndent runs after interpolation. So the lines of the rejected draft also count when the
    // common indent is measured.
    return OutputConsistencyRepair(
        review = review,
        rewritePrompt = if (isZh) {
            """
        请把被拒绝的朋友圈草稿重写成 ${friend.name} 自然会发的一条公开动态。

        被拒绝的草稿：
        $rejectedText

        需要修复的原因：$reasons

        必须保持真实的状态：
        - 地点：${expectedLocation ?: "未指定"}
        - 项目：${expectedProject ?: "未指定"}
        - 意图：${expectedIntention ?: "未指定"}
        - 真实发生：${actualOutcome ?: "未指定"}

        要求：
        使用当前 App 语言重写。
        不要提内部状态、关系分数、提示词规则、runtime、trust、tension 或诊断信息。
        不要把角色移动到另一个地点或事件里。
        只返回修复后的动态正文。
        """
        } else {
            """
        Rewrite the rejected moment as ${friend.name}'s natural public post.

        Rejected draft:
        $rejectedText

        Repair reasons: $reasons

        State that must stay true:
        - Location: ${expectedLocation ?: "unspecified"}
        - Project: ${expectedProject ?: "unspecified"}
        - Intention: ${expectedIntention ?: "unspecified"}
        - What actually happened: ${actualOutcome ?: "unspecified"}

        Requirements:
        Rewrite in the same language as the app.
        Do not mention internal state, relationship scores, prompt rules, runtime, trust, tension, or diagnostics.
        Do not move the character to a different place or event.
        Return only the repaired post text.
        """
        }.trimIndent(),
    )
}

/**
 * List order matters. defaultAppLanguageForSystem returns the first matching entry.
 * appLanguageOption depends on every normalized code appearing here.
 */
fun supportedAppLanguages(): List<AppLanguageOption> = listOf(
    AppLanguageOption("zh", "Chinese", "简体中文", "Simplified Chinese", true, false),
    AppLanguageOption("en", "English", "English", "English", false, false),
    AppLanguageOption("ja", "Japanese", "日本語", "Japanese", false, false),
    AppLanguageOption("ko", "Korean", "한국어", "Korean", false, false),
    AppLanguageOption("fr", "French", "Français", "French", false, false),
    AppLanguageOption("it", "Italian", "Italiano", "Italian", false, false),
    AppLanguageOption("ar", "Arabic", "العربية", "Arabic", false, true),
)

// Unrecognized or missing codes fall back to English.
fun normalizeAppLanguageCode(raw: String?): String {
    // Null becomes an empty string and so falls through to English.
    val normalized = raw?.trim()?.lowercase().orEmpty()
    // Matching is by prefix, so "zh-Hant-TW" gives "zh" and "italian" gives "it".
    return when {
        normalized.startsWith("zh") -> "zh"
        normalized.startsWith("en") -> "en"
        normalized.startsWith("ja") -> "ja"
        normalized.startsWith("ko") -> "ko"
        normalized.startsWith("fr") -> "fr"
        normalized.startsWith("it") -> "it"
        normalized.startsWith("ar") -> "ar"
        else -> "en"
    }
}

/**
 * The locale matches an option when its full tag equals the code, when the tag starts with the
 * code plus a hyphen, or when its bare language equals the code. For example, "zh-CN" selects
 * "zh". An unlisted language returns "en".
 */
fun defaultAppLanguageForSystem(locale: Locale = Locale.getDefault()): String {
    val tag = locale.toLanguageTag().lowercase()
    val language = locale.language.lowercase()
    return supportedAppLanguages().firstOrNull { option ->
        tag == option.code || tag.startsWith("${option.code}-") || language == option.code
    }?.code ?: "en"
}

/**
 * first() does not throw here, because the normalized code is always one of the listed options.
 */
fun appLanguageOption(raw: String?): AppLanguageOption =
    supportedAppLanguages().first { it.code == normalizeAppLanguageCode(raw) }

fun appLanguageDirection(raw: String?): AppLanguageDirection {
    val option = appLanguageOption(raw)
    // The third key adds the code to the layout key. As a result, two languages that share a
    // layout key still produce different values.
    return AppLanguageDirection(option.isRtl, option.layoutResetKey, "${option.layoutResetKey}:${option.code}")
}

/**
 * For example, tab " Home " gives "home-" followed by the direction key, so the key changes with
 * either the tab or the language.
 */
fun tabDirectionRefreshKey(tabName: String, rawLanguage: String?): String =
    "${tabName.trim().lowercase()}-${appLanguageDirection(rawLanguage).interfaceDirectionKey}"

fun exploreFriendGenerationLocalization(raw: String?): ExploreFriendGenerationLocalization =
    ExploreFriendGenerationLocalization(appLanguageOption(raw))

fun normalizeGeneratedFriendDraft(fields: Map<String, String>, languageCode: String?): GenerateFriendDraft {
    val localization = exploreFriendGenerationLocalization(languageCode)
    // When cleanOrNull yields null, the four required fields take localized defaults. prototype
    // and customPrompt stay null.
    val draft = GenerateFriendDraft(
        name = fields["name"].cleanOrNull() ?: localization.defaultName,
        profession = fields["profession"].cleanOrNull() ?: localization.defaultProfession,
        personality = fields["personality"].cleanOrNull() ?: localization.defaultPersonality,
        relationship = fields["relationship"].cleanOrNull() ?: localization.defaultRelationship,
        prototype = fields["prototype"].cleanOrNull(),
        customPrompt = fields["customPrompt"].cleanOrNull(),
        sourceType = normalizeGeneratedSourceType(fields["sourceType"]),
    )
    val fallback = blankPersonaBackgroundAttributes(normalizeAppLanguageCode(languageCode))
    // A bare attribute array is wrapped so it decodes like a full persona profile.
    val attributesJson = fields["backgroundAttributes"]?.takeIf { it.isNotBlank() }?.let { """{"backgroundAttributes":$it}""" }
    return if (attributesJson != null) {
        // Either path decodes with the blank localized attributes as fallback, then re-encodes.
        // The draft therefore always stores the encoded form.
        draft.copy(
            personaProfileJson = encodePersonaBackgroundAttributes(
                decodePersonaBackgroundAttributes(attributesJson, fallback, normalizeAppLanguageCode(languageCode)),
            ),
        )
    } else {
        draft.copy(
            personaProfileJson = encodePersonaBackgroundAttributes(
                decodePersonaBackgroundAttributes(fields["personaProfileJson"] ?: fields["personaProfile"], fallback, normalizeAppLanguageCode(languageCode)),
            ),
        )
    }
}

fun normalizeGeneratedSourceType(raw: String?): String {
    // Matching ignores case and surrounding spaces. "Described" maps to "describe_person". Null or
    // any unknown value gives "prototype".
    return when (raw?.trim()?.lowercase()) {
        "manual" -> "manual"
        "describe_person", "described" -> "describe_person"
        else -> "prototype"
    }
}

fun exploreVisibleFieldsNeedRepair(
    draft: GenerateFriendDraft,
    languageCode: String?,
): Boolean {
    // Missing optional fields are checked as empty strings. One field that needs repair is enough
    // to return true.
    return listOf(
        draft.name,
        draft.profession,
        draft.personality,
        draft.relationship,
        draft.prototype.orEmpty(),
        draft.customPrompt.orEmpty(),
    ).any { requiresLanguageRepair(it, languageCode) }
}

fun localizedPrototypeLabel(
    name: String,
    descriptor: String,
    languageCode: String?,
): String {
    val language = normalizeAppLanguageCode(languageCode)
    // A blank name falls back to the localized default name.
    val safeName = name.trim().ifBlank { exploreFriendGenerationLocalization(language).defaultName }
    val safeDescriptor = localizedPrototypeDescriptor(descriptor, language)
    // Chinese, Japanese and Korean use a full-width parenthesis with no space before it. All other
    // languages use an ASCII parenthesis after a space.
    return when (language) {
        "zh",
        "ja",
        "ko" -> "${safeName}（$safeDescriptor）"
        else -> "$safeName ($safeDescriptor)"
    }
}

fun defaultEmojiStyleForFriend(friend: Friend): EmojiStyle {
    // The profile fields are joined and lowercased, so English keywords match regardless of case.
    val text = listOf(
        friend.name,
        friend.profession,
        friend.personality,
        friend.relationship,
        friend.customPrompt.orEmpty(),
    ).joinToString(" ").lowercase()
    // Reserved keywords are checked first. A profile containing both "cold" and "funny" therefore
    // gets level 0.
    val level = when {
        listOf("高冷", "冷淡", "克制", "疏离", "戒备", "reserved", "cold", "guarded", "withdrawn").any(text::contains) -> 0
        listOf("幽默", "爱玩", "开朗", "话痨", "funny", "playful", "outgoing", "social").any(text::contains) -> 2
        else -> 1
    }
    // At level 2, "outgoing" or "social" selects InlineLight, while "funny" alone selects
    // TailOnly. Levels 0 and 1 always give Rare.
    val mode = when {
        level >= 2 && listOf("话痨", "开朗", "outgoing", "social").any(text::contains) -> EmojiUsageMode.InlineLight
        level >= 2 -> EmojiUsageMode.TailOnly
        else -> EmojiUsageMode.Rare
    }
    return EmojiStyle(emojiLevel = level, usageMode = mode, palette = defaultEmojiPalette(level))
}

/**
 * Known English review reasons map to Chinese labels. Any other reason is returned unchanged.
 */
private fun repairReasonLabel(reason: String): String = when (reason) {
    "internal prompt, relationship, or runtime diagnostics leaked" -> "泄露了内部提示词、关系状态或运行诊断"
    "unsupported scene or location detail" -> "地点或场景不被状态支持"
    "unsupported project detail" -> "项目内容不被状态支持"
    "unsupported intention or opening detail" -> "意图或触发点不被状态支持"
    "unsupported outcome detail" -> "结果描述不被状态支持"
    else -> reason
}

/*
 * Holds pure helpers for persona replies. They infer a reply's shape from the user and reply text,
 * and can add one emoji from a style palette to the reply bubbles. They also judge whether text
 * came out in the wrong script or language, give localized character labels, and scan code-point
 * arrays for emoji runs and brackets. The emoji choice is seeded by the bubble text, so the same
 * bubbles always get the same outcome.
 */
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

// True when text that should be in the given language is mostly Latin letters without the target script or signals.
private fun requiresLanguageRepair(text: String, languageCode: String?): Boolean {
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

internal fun String.containsCjk(): Boolean {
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
