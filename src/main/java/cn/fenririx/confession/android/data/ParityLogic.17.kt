/*
 * Pure state-transition helpers for a simulated social world: each function takes maps or state
 * objects plus a clock value and returns updated copies instead of mutating its inputs.
 * Relationship arcs are reconciled against current narratives and misunderstanding cooldowns.
 * Memory cues for one pair are picked for a viewer by salience after visibility checks. A user's
 * relationship axes are nudged by one event and reclassified into a posture, and friends' mind
 * states absorb a batch of episodes in chronological order. Every function accepts nowMillis, so a
 * caller can pass one shared timestamp for a consistent tick.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit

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
        // floor of 0, so 25 becomes 15. Because updatedAtMillis is reset to now below, a second
        // call within the same day does not decay it again.
        val repetitionPenalty = if (nowMillis - existing.updatedAtMillis >= TimeUnit.DAYS.toMillis(1)) {
            (existing.repetitionPenalty - 10).coerceAtLeast(0)
        } else existing.repetitionPenalty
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
            updatedAtMillis = nowMillis,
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
                fragmentId = fragment.id,
                visibility = fragment.visibility,
                salience = fragment.salience,
                summaryZh = fragment.summaryZh,
                summaryEn = fragment.summaryEn,
                capturedAtMillis = fragment.endedAtMillis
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
            fragmentId = narrative.sourceFragmentIds.firstOrNull().orEmpty(),
            visibility = RelationshipVisibility.GroupRoom,
            salience = 52,
            summaryZh = narrative.summaryZh,
            summaryEn = narrative.summaryEn,
            capturedAtMillis = narrative.lastUpdatedAtMillis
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
                    focus = MindAttentionFocus.RelationshipEpisode,
                    sourceId = episode.id,
                    label = "${episode.eventType}: ${episode.perceivedIntent}",
                    salience = episode.salience.coerceIn(32, 94),
                    createdAtMillis = nowMillis
                ),
                narrative = SelfNarrativeState(
                    currentArc = "relationship_episode=${episode.eventType}; salience=${episode.salience}",
                    relationshipPosture = if (isFriction) "cautious" else if (isSupport) "more trusting" else current.narrative.relationshipPosture,
                    uncertainty = (current.narrative.uncertainty + if (isFriction) intensity * 2 else -intensity).coerceIn(8, 92),
                    lastUpdatedAtMillis = nowMillis
                ),
                updatedAtMillis = nowMillis
            )
        }
    }
    // Mind states that no episode touched are returned unchanged.
    return next
}
