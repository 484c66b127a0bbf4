/*
 * Turns per-pair relationship episodes into memory fragments and narratives, and tracks cooldowns
 * for resolved misunderstandings. consolidateSocialMemory drives the work. For each pair it builds
 * one fragment from the newest six episodes, picks a dominant event type and visibility, then
 * rebuilds that pair's narrative. Next, resolved misunderstandings refresh their cooldown entries.
 * Finally, fragments are trimmed to the newest 80, and narratives left with no retained fragment
 * are dropped. The cadence helpers convert tuning-profile hours to milliseconds.
 */
package cn.fenririx.confession.android.data

import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Length of the cooldown that starts when a misunderstanding is resolved.
 */
private val socialMemoryMisunderstandingCooldownMillis = TimeUnit.HOURS.toMillis(72)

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
): Long = TimeUnit.HOURS.toMillis(profile.normalizedGlobalCandidateCooldownHours)

private fun pairCandidateCooldownMillis(
    profile: SocialCadenceTuningProfile
): Long = TimeUnit.HOURS.toMillis(profile.normalizedPairCandidateCooldownHours)

private fun repairCooldownMillis(
    profile: SocialCadenceTuningProfile
): Long = TimeUnit.HOURS.toMillis(profile.normalizedRepairCooldownHours)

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
            eventType = eventType,
            sourceEpisodeIds = sourceEpisodeIds,
            visibility = visibility,
            salience = salience,
            startedAtMillis = fragmentEpisodes.first().createdAt,
            endedAtMillis = fragmentEpisodes.last().createdAt,
            summary = summary,
            summaryEnglish = summaryEnglish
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
                cooldownLabel = "resolved"
            )
        }

    // Sorted by newest end time, with higher salience breaking ties, and capped at 80 fragments
    // across all pairs.
    val retainedFragments = fragments
        .sortedWith(compareByDescending<RelationshipMemoryFragment> { it.endedAtMillis }.thenByDescending { it.salience })
        .take(80)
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
        summary = summary,
        summaryEnglish = summaryEnglish,
        sourceFragmentIds = fragments.map { it.id },
        supportCount = support,
        frictionCount = friction,
        repairCount = repairCount,
        updatedAtMillis = nowMillis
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
