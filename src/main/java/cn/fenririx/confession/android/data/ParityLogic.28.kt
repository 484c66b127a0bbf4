/*
 * Builds two kinds of planned social-world events between pairs of friends, and provides helpers
 * for relationship narratives. The misunderstanding builder scores every pair's relation axes
 * together with recent friction episodes. The shared-memory builder starts from the strongest
 * recent positive episode. Both builders skip pairs that fail cooldown or arc checks, choose a
 * witness and a surface placement, and schedule the event with a keyed jitter. The narrative
 * helpers turn a relationship posture into a planning score, a candidate kind, a delay and a
 * bilingual summary. Nothing here is stored; results go back to the caller.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit

/**
 * Added to scheduledAt in both builders, so a candidate expires 24 hours after its scheduled time,
 * not after its creation.
 */
private val socialWorldCandidateTtlMillis = TimeUnit.HOURS.toMillis(24)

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
        initiatorId = initiator.id,
        targetId = target.id,
        witnessId = witnessId,
        status = SocialWorldMisunderstandingStatus.Active,
        reason = reason,
        createdAt = nowMillis,
        updatedAt = nowMillis,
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
        initiatorId = initiator.id,
        targetId = target.id,
        witnessId = witnessId,
        groupChatId = placement.groupChatId,
        impactPairKeys = socialWorldRelatedPairKeys(initiator.id, target.id, witnessId),
        sourceEpisodeIds = candidateRow.first.third.take(3).map { it.id },
        visibility = placement.visibility,
        misunderstandingKey = misunderstanding.key,
        score = score,
        scheduledAt = scheduledAt,
        expiresAt = scheduledAt + socialWorldCandidateTtlMillis,
        createdAt = nowMillis,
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
        initiatorId = actor.id,
        targetId = target.id,
        witnessId = witnessId,
        groupChatId = placement.groupChatId,
        impactPairKeys = socialWorldRelatedPairKeys(actor.id, target.id, witnessId),
        sourceEpisodeIds = listOf(episode.id),
        visibility = placement.visibility,
        score = socialWorldStyleAdjustedSharedMemoryScore(
            baseScore = (episode.salience + axes.warmth / 5).coerceIn(52, 100),
            targetSignal = targetSignal,
        ),
        scheduledAt = scheduledAt,
        expiresAt = scheduledAt + socialWorldCandidateTtlMillis,
        createdAt = nowMillis,
        summaryZh = summary.summaryZh,
        summaryEn = summary.summaryEn,
        narrativeZh = summary.narrativeZh,
        narrativeEn = summary.narrativeEn,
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
