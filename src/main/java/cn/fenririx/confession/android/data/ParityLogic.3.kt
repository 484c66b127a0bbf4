/*
 * Turns a friend's stored state into bilingual prompt text and decides which parts of the social
 * world an event should touch. lifeAgendaPromptContext picks one life beat to describe, and
 * buildUnifiedSocialWorldPromptContext merges persona, diary, mood and relationship numbers into a
 * single state block. planPersonaStateMutation and makeSocialCausalEvent both take their results
 * from a SocialEventClassification. Only the tier and flags of that classification, the two
 * relationship scores and the event source decide the outcome. Every text builder switches to
 * Chinese only when normalizeAppLanguageCode returns "zh", and uses English otherwise.
 */
package cn.fenririx.confession.android.data

import java.util.Locale

/**
 * Keys that normalizePersonaBackgroundAttributes drops from the caller's list.
 */
private val deprecatedPersonaBackgroundKeys = setOf(
    "selfEvaluation",
    "vulnerability",
    "romanceView"
)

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
        classification = classification.tier,
        effects = effects,
        createdAtMillis = nowMillis,
        debugTrace = "source=${source.name}; tier=${classification.tier.name}; effects=${effects.joinToString { it.name }}; language=${normalizeAppLanguageCode(languageCode)}"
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
    // Tension is passed as activityIntensity, and mood intensity (50 when there is no mood) is
    // passed as replyLatencyBaseMillis. Low stimulus is requested from tension 60 upward.
    val rhythm = SocialLifeRhythmEngine.decision(
        activityIntensity = relationshipTension,
        replyLatencyBaseMillis = mood?.intensity ?: 50,
        needsLowStimulus = relationshipTension >= 60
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
