/*
 * Decides whether a social story beat may happen, and turns chosen social actions into recorded
 * outcomes. A candidate beat goes through a 48-hour cadence check and a text-leak check, and gets
 * an Allowed or Suppressed decision. Due action candidates are picked by surface, time window and
 * score. Offscreen ones are realized in bulk: each is fed through applySocialActionOutcome as
 * Completed, and the updated candidate list, per-pair axes and misunderstanding map are passed
 * from one call to the next. Each outcome maps to an event type, salience, appraisal and bilingual
 * summary, which build one relationship episode and one debug timeline entry.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit

/**
 * Checks run in a fixed order and the first match wins: the cadence suppression for
 * misunderstandings, then the text-leak suppression, else Allowed. Every result is scoped to the
 * pair and stamped with nowMillis, so a later call can find it through previousDecisions.
 */
private fun socialNormEvaluateCandidate(
    candidate: SocialWorldCandidate,
    existingCandidates: List<SocialWorldCandidate>,
    previousDecisions: List<SocialNormDecision>,
    nowMillis: Long
): SocialNormDecision {
    // A record counts as recent when its age is at most 48 hours, and the bound is inclusive. With
    // now at hour 100, a record made at hour 52 counts and one made at hour 51 does not. A record
    // timestamped after nowMillis has a negative age and also counts.
    val recentCandidateCount = existingCandidates.count {
        it.kind == candidate.kind &&
            it.pairKey == candidate.pairKey &&
            nowMillis - it.createdAtMillis <= TimeUnit.HOURS.toMillis(48)
    }
    val recentSuppressedDecision = previousDecisions.any {
        it.pairKey == candidate.pairKey &&
            it.candidateKind == candidate.kind &&
            it.decision == SocialNormDecisionKind.Suppressed &&
            nowMillis - it.createdAtMillis <= TimeUnit.HOURS.toMillis(48)
    }
    // Only the Misunderstanding kind is held to this cadence rule. One recent same-kind candidate
    // for the pair, or one recent Suppressed decision, is enough to block it, so a suppression
    // keeps the pair blocked for its own 48 hours.
    if (
        candidate.kind == SocialWorldCandidateKind.Misunderstanding &&
        (recentCandidateCount >= 1 || recentSuppressedDecision)
    ) {
        return SocialNormDecision(
            decision = SocialNormDecisionKind.Suppressed,
            scope = SocialNormScope.Pair,
            pairKey = candidate.pairKey,
            actorId = candidate.actorId,
            targetId = candidate.targetId,
            candidateKind = candidate.kind,
            reasonZh = "重复误会过近，先压住这条剧情。",
            reasonEn = "Repeated misunderstanding is too close; suppress this beat.",
            createdAtMillis = nowMillis
        )
    }
    // Both language summaries are checked, and a leak in either one suppresses the candidate,
    // whatever its kind.
    if (
        socialTextLeaksInternalState(candidate.summaryEn) ||
        socialTextLeaksInternalState(candidate.summaryZh)
    ) {
        return SocialNormDecision(
            decision = SocialNormDecisionKind.Suppressed,
            scope = SocialNormScope.Pair,
            pairKey = candidate.pairKey,
            actorId = candidate.actorId,
            targetId = candidate.targetId,
            candidateKind = candidate.kind,
            reasonZh = "候选摘要带有内部状态解释，不能直接进入场景。",
            reasonEn = "Candidate summary leaks internal state and cannot enter the scene directly.",
            createdAtMillis = nowMillis
        )
    }
    return SocialNormDecision(
        decision = SocialNormDecisionKind.Allowed,
        scope = SocialNormScope.Pair,
        pairKey = candidate.pairKey,
        actorId = candidate.actorId,
        targetId = candidate.targetId,
        candidateKind = candidate.kind,
        reasonZh = "节奏和边界允许这条候选发生。",
        reasonEn = "Cadence and boundaries allow this candidate.",
        createdAtMillis = nowMillis
    )
}

/**
 * Always returns Delayed, pair-scoped and carrying the action kind rather than a candidate kind.
 * Nothing here checks whether the target actually needs space; that is up to the caller.
 */
private fun socialNormDelayedPublicRepairDecision(
    pairKey: String,
    actorId: String,
    targetId: String,
    actionKind: SocialActionKind,
    nowMillis: Long
): SocialNormDecision = SocialNormDecision(
    decision = SocialNormDecisionKind.Delayed,
    scope = SocialNormScope.Pair,
    pairKey = pairKey,
    actorId = actorId,
    targetId = targetId,
    actionKind = actionKind,
    reasonZh = "目标需要空间，公开修复压力太高，转为私下或离屏行动。",
    reasonEn = "The target needs space; public repair has too much pressure, so use private or offscreen action.",
    createdAtMillis = nowMillis
)

/**
 * Matching is by plain substring, so any text containing one of these fragments counts, for
 * example a word with "score" inside it.
 */
private fun socialTextLeaksInternalState(text: String): Boolean {
    val lower = text.lowercase()
    // The English phrases are compared against the lowercased text, so "Internal State" matches.
    // The Chinese phrases are matched against the raw text.
    return listOf(
        "internal state",
        "hidden mechanic",
        "relationship axis",
        "score",
        "candidate",
        "内部状态",
        "关系轴"
    ).any { lower.contains(it) || text.contains(it) }
}

/**
 * Returns null when nothing qualifies. A null actorId or targetId means that side is not filtered.
 */
fun dueSocialActionCandidate(
    candidates: List<SocialActionCandidate>,
    surface: SocialActionSurface,
    actorId: String? = null,
    targetId: String? = null,
    nowMillis: Long = System.currentTimeMillis()
): SocialActionCandidate? = candidates
    .filter {
        // A candidate is due when it is unconsumed and notBeforeMillis <= now < expiresAtMillis.
        // Among due ones, the highest score wins and ties go to the earliest createdAtMillis: of
        // scores 70 at time 5, 70 at time 3 and 60, the one at time 3 is returned.
        it.surface == surface &&
            it.consumedAtMillis == null &&
            it.notBeforeMillis <= nowMillis &&
            it.expiresAtMillis > nowMillis &&
            (actorId == null || it.actorId == actorId) &&
            (targetId == null || it.targetId == targetId)
    }
    .sortedWith(compareByDescending<SocialActionCandidate> { it.score }.thenBy { it.createdAtMillis })
    .firstOrNull()

/**
 * Realizes up to limit due offscreen candidates, each as Completed. The results accumulate, so the
 * returned candidates, axes and misunderstandings reflect every realization in order.
 */
fun realizeDueOffscreenSocialActions(
    actionCandidates: List<SocialActionCandidate>,
    relationAxes: Map<String, SocialRelationAxes>,
    misunderstandings: Map<String, SocialWorldMisunderstanding>,
    nowMillis: Long = System.currentTimeMillis(),
    limit: Int = 1
): SocialActionOffscreenRealizationResult {
    var nextCandidates = actionCandidates
    var nextMisunderstandings = misunderstandings
    // A mutable copy, so the caller's map is left untouched. Pairs with no realized action keep
    // their original axes in the result.
    val nextAxes = relationAxes.toMutableMap()
    val episodes = mutableListOf<RelationshipEpisode>()
    val timeline = mutableListOf<SocialDebugTimelineEntry>()
    // Selection uses the original actionCandidates, not nextCandidates. Consumption during this
    // loop therefore cannot change which ones are picked. A negative limit becomes 0, and nothing
    // is realized.
    actionCandidates
        .filter {
            it.surface == SocialActionSurface.Offscreen &&
                it.consumedAtMillis == null &&
                it.notBeforeMillis <= nowMillis &&
                it.expiresAtMillis > nowMillis
        }
        .sortedWith(compareByDescending<SocialActionCandidate> { it.score }.thenBy { it.createdAtMillis })
        .take(limit.coerceAtLeast(0))
        .forEach { candidate ->
            val result = applySocialActionOutcome(
                action = candidate,
                outcome = SocialActionOutcome.Completed,
                actionCandidates = nextCandidates,
                axes = nextAxes[candidate.pairKey] ?: SocialRelationAxes(),
                misunderstandings = nextMisunderstandings,
                nowMillis = nowMillis
            )
            // Each result is fed into the next iteration. If two selected candidates share a
            // pairKey, the second applies its delta on top of the first's axes rather than on the
            // original ones.
            nextCandidates = result.actionCandidates
            nextAxes[candidate.pairKey] = result.axes
            nextMisunderstandings = result.misunderstandings
            episodes += result.relationshipEpisodes
            timeline += result.debugTimeline
        }
    return SocialActionOffscreenRealizationResult(
        actionCandidates = nextCandidates,
        relationshipEpisodes = episodes,
        relationAxes = nextAxes,
        misunderstandings = nextMisunderstandings,
        debugTimeline = timeline
    )
}

/**
 * Pure apart from reading the clock default: it builds new lists and maps and never changes its
 * inputs. The episode is always recorded on the PrivateChat channel, whatever the action's
 * surface.
 */
fun applySocialActionOutcome(
    action: SocialActionCandidate,
    outcome: SocialActionOutcome,
    actionCandidates: List<SocialActionCandidate>,
    axes: SocialRelationAxes,
    misunderstandings: Map<String, SocialWorldMisunderstanding>,
    nowMillis: Long = System.currentTimeMillis()
): SocialActionOutcomeResult {
    // The appraisal is computed once and reused both for the episode fields and for the delta
    // applied to the axes at the end.
    val appraisal = socialActionOutcomeAppraisal(action, outcome)
    val episode = RelationshipEpisode(
        pairKey = action.pairKey,
        actorId = action.actorId,
        targetId = action.targetId,
        channel = SocialGraphChannel.PrivateChat,
        eventType = socialActionOutcomeEventType(outcome),
        visibility = appraisal.visibility,
        perceivedIntent = appraisal.perceivedIntent,
        emotionalTone = appraisal.emotionalTone,
        audiencePressure = appraisal.audiencePressure,
        reciprocitySignal = appraisal.reciprocitySignal,
        faceRisk = appraisal.faceRisk,
        repairOpportunity = appraisal.repairOpportunity,
        relationshipDelta = appraisal.delta,
        salience = socialActionOutcomeSalience(action, outcome),
        occurredAtMillis = nowMillis
    )
    // The realized action is marked consumed; it is appended if it was not in the list yet.
    val nextCandidates = actionCandidates.map { candidate ->
        if (candidate.id != action.id) {
            candidate
        } else {
            candidate.copy(consumedAtMillis = nowMillis)
        }
    }.let { candidates ->
        if (candidates.any { it.id == action.id }) candidates else candidates + action.copy(consumedAtMillis = nowMillis)
    }
    // A copy, so the caller's map is left unchanged. A missing source key, or a key absent from
    // the map, leaves it exactly as given.
    val nextMisunderstandings = misunderstandings.toMutableMap()
    action.sourceMisunderstandingKey?.let { key ->
        nextMisunderstandings[key]?.let { misunderstanding ->
            nextMisunderstandings[key] = when (outcome) {
                // On Completed or Accepted, an earlier repair-prompt time is kept and only filled
                // with nowMillis when none was set. Delivered and the failing outcomes always
                // overwrite it.
                SocialActionOutcome.Completed,
                SocialActionOutcome.Accepted ->
                    misunderstanding.copy(
                        status = SocialWorldMisunderstandingStatus.Resolved,
                        resolvedAtMillis = nowMillis,
                        repairPromptedAtMillis = misunderstanding.repairPromptedAtMillis ?: nowMillis,
                        updatedAtMillis = nowMillis
                    )
                SocialActionOutcome.Delivered ->
                    misunderstanding.copy(
                        status = SocialWorldMisunderstandingStatus.Repairing,
                        repairPromptedAtMillis = nowMillis,
                        updatedAtMillis = nowMillis
                    )
                // Ignored and Misunderstood keep the current status and only record that a repair
                // was prompted.
                SocialActionOutcome.Ignored,
                SocialActionOutcome.Misunderstood ->
                    misunderstanding.copy(
                        repairPromptedAtMillis = nowMillis,
                        updatedAtMillis = nowMillis
                    )
            }
        }
    }
    val debugTimeline = SocialDebugTimelineEntry(
        kind = SocialDebugTimelineKind.ActionRealized,
        pairKey = action.pairKey,
        actorId = action.actorId,
        targetId = action.targetId,
        sourceActionId = action.id,
        summaryZh = socialActionOutcomeSummaryZh(action, outcome),
        summaryEn = socialActionOutcomeSummaryEn(action, outcome),
        createdAtMillis = nowMillis
    )
    // Every call yields exactly one episode and one timeline entry, which the bulk realizer
    // concatenates across calls.
    return SocialActionOutcomeResult(
        actionCandidates = nextCandidates,
        relationshipEpisodes = listOf(episode),
        axes = axes.applying(appraisal.delta),
        misunderstandings = nextMisunderstandings,
        debugTimeline = listOf(debugTimeline)
    )
}

/**
 * Completed and Accepted are treated alike everywhere in this file, and both become Support.
 */
private fun socialActionOutcomeEventType(outcome: SocialActionOutcome): SocialGraphEventType = when (outcome) {
    SocialActionOutcome.Delivered -> SocialGraphEventType.Agreement
    SocialActionOutcome.Completed,
    SocialActionOutcome.Accepted -> SocialGraphEventType.Support
    SocialActionOutcome.Ignored -> SocialGraphEventType.Ambiguity
    SocialActionOutcome.Misunderstood -> SocialGraphEventType.Friction
}

/**
 * Subtracts an outcome-specific amount from the score, then clamps. For example, Completed with
 * score 100 gives 92, Delivered with 50 gives 38 and then 48, Ignored with 90 gives 66 and then
 * 62, and Misunderstood with 60 gives 52 and then 56. Misunderstood keeps a high floor, so a
 * misread stays notable.
 */
private fun socialActionOutcomeSalience(action: SocialActionCandidate, outcome: SocialActionOutcome): Int =
    when (outcome) {
        SocialActionOutcome.Completed, SocialActionOutcome.Accepted -> action.score.coerceIn(58, 92)
        SocialActionOutcome.Delivered -> (action.score - 12).coerceIn(48, 74)
        SocialActionOutcome.Ignored -> (action.score - 24).coerceIn(38, 62)
        SocialActionOutcome.Misunderstood -> (action.score - 8).coerceIn(56, 86)
    }

private fun socialActionOutcomeAppraisal(
    action: SocialActionCandidate,
    outcome: SocialActionOutcome
): SocialAppraisal {
    // Offscreen actions are appraised as inferred. Every other surface is treated as a private
    // two-person exchange.
    val visibility = if (action.surface == SocialActionSurface.Offscreen) {
        RelationshipVisibility.InferredOffscreen
    } else {
        RelationshipVisibility.PrivateDyad
    }
    // Each outcome has fixed appraisal numbers, and every branch sets createsPromise. Completed
    // gives the largest positive delta. Ignored only raises audience pressure by 1. Misunderstood
    // lowers vulnerability by 3 and raises audience pressure by 6.
    return when (outcome) {
        SocialActionOutcome.Completed,
        SocialActionOutcome.Accepted -> SocialAppraisal(
            visibility = visibility,
            perceivedIntent = "repair_follow_through",
            emotionalTone = "steady",
            audiencePressure = 0,
            reciprocitySignal = 22,
            faceRisk = 8,
            repairOpportunity = 78,
            delta = SocialRelationDelta(
                tension = 2,
                trust = 4,
                vulnerability = 6,
                audiencePressure = -6,
                privateBoundary = 4
            ),
            createsPromise = true,
            localization = "social_action_completed"
        )
        SocialActionOutcome.Delivered -> SocialAppraisal(
            visibility = visibility,
            perceivedIntent = "repair_opening",
            emotionalTone = "careful",
            audiencePressure = 0,
            reciprocitySignal = 8,
            faceRisk = 14,
            repairOpportunity = 54,
            delta = SocialRelationDelta(
                tension = 1,
                trust = 1,
                vulnerability = 1,
                audiencePressure = -1
            ),
            createsPromise = true,
            localization = "social_action_delivered"
        )
        SocialActionOutcome.Ignored -> SocialAppraisal(
            visibility = visibility,
            perceivedIntent = "repair_attempt_missed",
            emotionalTone = "uncertain",
            audiencePressure = 0,
            reciprocitySignal = -4,
            faceRisk = 20,
            repairOpportunity = 34,
            delta = SocialRelationDelta(
                audiencePressure = 1
            ),
            createsPromise = true,
            localization = "social_action_ignored"
        )
        SocialActionOutcome.Misunderstood -> SocialAppraisal(
            visibility = visibility,
            perceivedIntent = "repair_attempt_misread",
            emotionalTone = "tense",
            audiencePressure = 0,
            reciprocitySignal = -12,
            faceRisk = 42,
            repairOpportunity = 22,
            delta = SocialRelationDelta(
                vulnerability = -3,
                audiencePressure = 6,
                repairOpportunity = 2
            ),
            createsPromise = true,
            localization = "social_action_misunderstood"
        )
    }
}

/**
 * The outcome label is prefixed to the action's own summary, and the English version below uses
 * the same mapping.
 */
private fun socialActionOutcomeSummaryZh(action: SocialActionCandidate, outcome: SocialActionOutcome): String =
    when (outcome) {
        SocialActionOutcome.Delivered -> "行动入口已发出：${action.summaryZh}"
        SocialActionOutcome.Completed,
        SocialActionOutcome.Accepted -> "行动已落地：${action.summaryZh}"
        SocialActionOutcome.Ignored -> "行动暂时没有被接住：${action.summaryZh}"
        SocialActionOutcome.Misunderstood -> "行动被误读：${action.summaryZh}"
    }

private fun socialActionOutcomeSummaryEn(action: SocialActionCandidate, outcome: SocialActionOutcome): String =
    when (outcome) {
        SocialActionOutcome.Delivered -> "Action opening was delivered: ${action.summaryEn}"
        SocialActionOutcome.Completed,
        SocialActionOutcome.Accepted -> "Action was completed: ${action.summaryEn}"
        SocialActionOutcome.Ignored -> "Action was not picked up yet: ${action.summaryEn}"
        SocialActionOutcome.Misunderstood -> "Action was misread: ${action.summaryEn}"
    }
