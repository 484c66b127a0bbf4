/*
 * Gates, records and updates per-pair relationship arcs kept in a map keyed by pair key, and tunes
 * repair and narrative scores by a friend's social style profile. A caller first asks
 * relationshipArcAllowsCandidate whether a candidate may run, then
 * relationshipArcRegisterCandidate spends budget and starts a cooldown, and after the outcome
 * relationshipArcApplyOutcome moves the arc's phase or removes it. A missing arc is filled in from
 * the candidate's kind by relationshipArcFallback. The style helpers change scores and delays only
 * when the profile is learned, meaning it has evidence.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit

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
        lastEventAtMillis = nowMillis,
        nextEligibleAtMillis = nowMillis + relationshipArcCooldownDuration(current.phase),
        lastUpdatedAtMillis = nowMillis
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
        lastEventAtMillis = nowMillis,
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
        lastEventAtMillis = nowMillis,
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
            promptCueZh = "",
            promptCueEn = ""
        )
    }
    return when (targetSignal.profile.repairPreference) {
        SocialRepairPreference.ActionProof -> SocialWorldStyleSummary(
            summaryZh = "$actorName 和 $targetName 的修复更适合落到一个可见行动，而不是解释关系。",
            summaryEn = "$actorName and $targetName have a repair opening that should show visible action rather than explain the relationship.",
            promptCueZh = targetSignal.profile.promptCueZh,
            promptCueEn = targetSignal.profile.promptCueEn
        )
        SocialRepairPreference.ClearWords -> SocialWorldStyleSummary(
            summaryZh = "$actorName 和 $targetName 的修复适合简短、清楚、负责任地说开一点。",
            summaryEn = "$actorName and $targetName have a repair opening that can use brief, clear accountability.",
            promptCueZh = targetSignal.profile.promptCueZh,
            promptCueEn = targetSignal.profile.promptCueEn
        )
        SocialRepairPreference.GiveSpace -> SocialWorldStyleSummary(
            summaryZh = "$actorName 和 $targetName 的修复要先给空间，避免公开追问。",
            summaryEn = "$actorName and $targetName need space before repair; avoid pressing for a public response.",
            promptCueZh = targetSignal.profile.promptCueZh,
            promptCueEn = targetSignal.profile.promptCueEn
        )
        SocialRepairPreference.SteadyPace -> SocialWorldStyleSummary(
            summaryZh = "$actorName 和 $targetName 的修复适合慢一点，用连续的小确认推进。",
            summaryEn = "$actorName and $targetName need a slower repair beat built through small continuity.",
            promptCueZh = targetSignal.profile.promptCueZh,
            promptCueEn = targetSignal.profile.promptCueEn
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
