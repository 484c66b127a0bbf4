/*
 * Turns free-text summaries and social events into persona and relationship data, and returns new
 * collections without changing its inputs. appraiseSocialInteraction scores one event into a
 * SocialAppraisal. relationshipEpisodeForInteraction copies that appraisal into a
 * RelationshipEpisode, and appendRelationshipEpisode files the episode under its pair key.
 * buildSocialRelationSummaries later reads that map through socialPairKey, so episodes must be
 * stored under keys built the same way or they are never found.
 */
package cn.fenririx.confession.android.data

import java.util.Locale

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
        SocialGraphEventType.Banter -> SocialRelationDelta(warmth = 2, trust = 2, tension = 1, attraction = 2, familiarity = 1, faceRisk = 1)
        SocialGraphEventType.Support -> SocialRelationDelta(warmth = 1, trust = 3, reciprocity = 3, tension = -2, familiarity = 3, repair = 1)
        SocialGraphEventType.Friction -> SocialRelationDelta(trust = -2, reciprocity = -1, tension = 3, rivalry = 1, familiarity = -2, faceRisk = 2)
        SocialGraphEventType.Rivalry -> SocialRelationDelta(warmth = 1, trust = -1, tension = 2, rivalry = 3, familiarity = -1, faceRisk = 3)
        SocialGraphEventType.Ambiguity -> SocialRelationDelta(warmth = 1, trust = 1, tension = 1, attraction = 3, familiarity = 1, faceRisk = 1, repair = 1)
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
    // always remembered. The fingerprint combines the type, the visibility and the timestamp.
    return SocialAppraisal(
        visibility = visibility,
        perceivedIntent = tone.first,
        emotionalTone = tone.second,
        audiencePressure = pressure,
        reciprocitySignal = delta.reciprocity,
        faceRisk = faceRisk,
        repairOpportunity = repair,
        delta = delta,
        shouldRemember = safeSalience >= 45 || eventType != SocialGraphEventType.Agreement,
        fingerprint = "${eventType.name}|${visibility.name}|$nowMillis"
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
    type = eventType,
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
