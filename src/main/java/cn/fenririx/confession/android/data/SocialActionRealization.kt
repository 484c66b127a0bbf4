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
internal fun socialNormEvaluateCandidate(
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
internal fun socialNormDelayedPublicRepairDecision(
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
 * Every reason rejects the text and takes 40 points off a score of 100: blank text, a leaked
 * internal term, a broken character frame, or, for an English scene, Chinese text.
 */
internal fun reviewSocialWorldVisibleText(visibleText: String, isEnglish: Boolean): SocialWorldTextReview {
    val text = visibleText.trim()
    val lower = text.lowercase()
    val reasons = buildList {
        if (text.isEmpty()) add("empty visible text")
        if (socialTextLeaksInternalState(text)) add("leaks internal term")
        if (listOf("as an ai", "language model", "system prompt", "作为ai", "作为一个ai", "语言模型").any { lower.contains(it) }) {
            add("breaks visible character frame")
        }
        if (!DiaryTextPolicy.isDisplayCompatible(text, if (isEnglish) "en" else "zh")) add("does not match the scene language")
    }
    return SocialWorldTextReview(
        score = (100 - reasons.size * 40).coerceAtLeast(0),
        reasons = reasons,
        shouldReject = reasons.isNotEmpty()
    )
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
        delta = appraisal.delta,
        salience = socialActionOutcomeSalience(action, outcome),
        createdAt = nowMillis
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
                        lastUpdatedAtMillis = nowMillis
                    )
                SocialActionOutcome.Delivered ->
                    misunderstanding.copy(
                        status = SocialWorldMisunderstandingStatus.Repairing,
                        repairPromptedAtMillis = nowMillis,
                        lastUpdatedAtMillis = nowMillis
                    )
                // Ignored and Misunderstood keep the current status and only record that a repair
                // was prompted.
                SocialActionOutcome.Ignored,
                SocialActionOutcome.Misunderstood ->
                    misunderstanding.copy(
                        repairPromptedAtMillis = nowMillis,
                        lastUpdatedAtMillis = nowMillis
                    )
            }
        }
    }
    val debugTimeline = SocialDebugTimelineEntry(
        kind = SocialDebugTimelineKind.ActionRealized,
        pairKey = action.pairKey,
        actorId = action.actorId,
        targetId = action.targetId,
        relatedId = action.id,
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
    // Each outcome has fixed appraisal numbers, and every branch stores its episode. Completed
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
                disclosureDepth = 6,
                statusPressure = -6
            ),
            shouldStoreEpisode = true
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
                disclosureDepth = 1,
                statusPressure = -1
            ),
            shouldStoreEpisode = true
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
                statusPressure = 1
            ),
            shouldStoreEpisode = true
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
                disclosureDepth = -3,
                statusPressure = 6
            ),
            shouldStoreEpisode = true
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

/*
 * Runs a scripted QA replay of the social simulation. The two realize functions advance one tick:
 * they take the due scene candidates or private actions and pass them through the feedback or
 * outcome appliers. Each returns rebuilt state maps plus counters, and its state is threaded
 * through local variables reassigned after every step, so later steps see earlier effects. The
 * code builds new lists and maps with map and plus rather than writing into the ones passed in.
 * The replay report turns accumulated counts into capped pressure scores and a stability score,
 * which the violations check compares against fixed limits; the seed builders supply the starting
 * scenarios.
 */
/**
 * For each due group-chat or moment candidate, this builds a scene plan and gets visible text from
 * the provider or the default. It reviews that text and, unless the review rejects it, feeds the
 * text back as the target's reply to update axes, misunderstandings, arcs and style profiles. Leak
 * counts and timeline entries are gathered along the way, and the returned outcome carries all
 * updated state.
 */
internal fun realizeLiveSocialQaDueScenes(
    friends: List<Friend>,
    groupChats: List<GroupChat>,
    candidates: List<SocialWorldCandidate>,
    relationAxes: Map<String, SocialRelationAxes>,
    misunderstandings: Map<String, SocialWorldMisunderstanding>,
    arcs: Map<String, SocialRelationshipArc>,
    socialStyleProfiles: Map<String, SocialStyleProfile>,
    nowMillis: Long,
    visibleTextProvider: ((
        candidate: SocialWorldCandidate,
        plan: SocialWorldScenePlan,
        members: List<Friend>
    ) -> String)? = null
): LiveSocialQaSceneOutcome {
    // Each of these is replaced after a candidate is handled, so a second due candidate is
    // composed with the styles and state left by the first.
    var nextCandidates = candidates
    var nextAxes = relationAxes
    var nextMisunderstandings = misunderstandings
    var nextArcs = arcs
    var nextStyles = socialStyleProfiles
    val episodes = mutableListOf<RelationshipEpisode>()
    val acceptedByMemberJudge = mutableListOf<SocialWorldCandidate>()
    var coverage = LiveSocialQaCoverage()
    var internalLeakCount = 0
    var visibleTextCheckedCount = 0
    val timeline = mutableListOf<SocialDebugTimelineEntry>()
    // Both lookups run against the same list before anything is consumed, and each yields at most
    // one candidate. A tick therefore handles at most two scenes, with the group chat first.
    val due = listOfNotNull(
        dueSocialWorldCandidate(nextCandidates, SocialWorldSurface.GroupChat, nowMillis = nowMillis),
        dueSocialWorldCandidate(nextCandidates, SocialWorldSurface.Moment, nowMillis = nowMillis)
    )
    due.forEach { candidate ->
        val members = liveSocialQaMembersFor(candidate, friends, groupChats)
        // Declared without a value; each when branch assigns it exactly once, which the compiler
        // checks. It later picks the channel for feedback and for the stored episode.
        val channel: SocialGraphChannel
        val plan = when (candidate.surface) {
            SocialWorldSurface.GroupChat -> {
                channel = SocialGraphChannel.GroupChat
                // The turn is counted as soon as the surface is known, whether or not the text
                // review later rejects it.
                coverage = coverage.combined(LiveSocialQaCoverage(groupChatSceneCount = 1))
                composeSocialWorldGroupScene(candidate, members, isEnglish = true, socialStyleProfiles = nextStyles)
            }
            else -> {
                channel = SocialGraphChannel.Moment
                coverage = coverage.combined(LiveSocialQaCoverage(momentSceneCount = 1))
                // The author falls back in order: the candidate's actor among all friends, then
                // the first scene member, then the first friend overall.
                val author = friends.firstOrNull { it.id == candidate.actorId } ?: members.firstOrNull() ?: friends.first()
                composeSocialWorldMomentScene(candidate, author, members, isEnglish = true, socialStyleProfiles = nextStyles)
            }
        }
        // A supplied provider overrides the default text; both paths feed a review that is run in
        // English, matching the isEnglish flags used when composing.
        val visibleText = visibleTextProvider?.invoke(candidate, plan, members) ?: liveSocialQaDefaultVisibleText(candidate, friends)
        val textReview = reviewSocialWorldVisibleText(visibleText, isEnglish = true)
        visibleTextCheckedCount += 1
        // Leaks are detected by substrings in the review's reason strings, so a leak is counted
        // and logged independently of whether shouldReject is set.
        if (
            textReview.reasons.any { it.contains("leaks internal term") || it.contains("breaks visible character frame") }
        ) {
            internalLeakCount += 1
            timeline += SocialDebugTimelineEntry(
                kind = SocialDebugTimelineKind.SceneRejected,
                pairKey = candidate.pairKey,
                actorId = candidate.actorId,
                targetId = candidate.targetId,
                relatedId = candidate.id,
                summaryZh = "QA 捕捉到可见文本泄漏内部状态。",
                summaryEn = "QA caught visible text leaking internal state.",
                createdAtMillis = nowMillis
            )
        }
        // Only texts the review accepts change relationship state; rejected scenes still count
        // toward visibleTextCheckedCount.
        if (!textReview.shouldReject) {
            val axes = nextAxes[candidate.pairKey] ?: SocialRelationAxes()
            // The reviewed text is passed as the target's reply, so the target acts as the replier
            // for this pair.
            val outcome = applySocialWorldFeedback(
                candidate = candidate,
                axes = axes,
                misunderstandings = nextMisunderstandings,
                relationshipArcs = nextArcs,
                responderId = candidate.targetId,
                visibleText = visibleText,
                channel = channel,
                socialStyleProfiles = nextStyles,
                friends = friends,
                nowMillis = nowMillis
            )
            // Only this pair's entry is replaced; other pairs keep their axes.
            nextAxes = nextAxes + (candidate.pairKey to outcome.axes)
            nextMisunderstandings = outcome.misunderstandings
            nextArcs = outcome.relationshipArcs
            // A null updated profile leaves the style map unchanged.
            outcome.updatedSocialStyleProfile?.let { nextStyles = nextStyles + (it.friendId to it) }
            if (outcome.appraisal.shouldStoreEpisode) {
                // The counterpart is whichever id in the parsed pair key is not the target. If the
                // key yields no pair, the actor is used instead.
                val counterpart = socialWorldPairIds(candidate.pairKey)?.let { pair ->
                    if (pair.first == candidate.targetId) pair.second else pair.first
                } ?: candidate.actorId
                episodes += relationshipEpisodeForInteraction(
                    pairKey = candidate.pairKey,
                    actorId = candidate.targetId,
                    targetId = counterpart,
                    channel = channel,
                    eventType = outcome.eventType,
                    appraisal = outcome.appraisal,
                    salience = outcome.salience,
                    nowMillis = nowMillis
                )
            }
        }
        // Every due candidate is consumed, rejected or not.
        nextCandidates = nextCandidates.map { if (it.id == candidate.id) it.copy(consumedAtMillis = nowMillis) else it }
        // Added for every due candidate, including those whose text the review rejected.
        acceptedByMemberJudge += candidate
    }
    return LiveSocialQaSceneOutcome(
        candidates = nextCandidates,
        relationAxes = nextAxes,
        misunderstandings = nextMisunderstandings,
        arcs = nextArcs,
        socialStyleProfiles = nextStyles,
        episodes = episodes,
        coverage = coverage,
        consumedCandidates = acceptedByMemberJudge,
        internalLeakCount = internalLeakCount,
        reviewedSceneCount = visibleTextCheckedCount,
        debugTimeline = timeline
    )
}

/**
 * Realizes at most one due private-chat action per call, always with the Delivered outcome, and
 * folds the resulting axes, misunderstandings and episodes into new state.
 */
internal fun realizeLiveSocialQaDuePrivateActions(
    actions: List<SocialActionCandidate>,
    relationAxes: Map<String, SocialRelationAxes>,
    misunderstandings: Map<String, SocialWorldMisunderstanding>,
    nowMillis: Long
): LiveSocialQaPrivateActionOutcome {
    var nextActions = actions
    var nextAxes = relationAxes
    var nextMisunderstandings = misunderstandings
    val episodes = mutableListOf<RelationshipEpisode>()
    // An action is due when it is on the private-chat surface, unconsumed, past notBeforeMillis
    // and strictly before expiry, so one expiring exactly at nowMillis is excluded. The highest
    // score wins, and ties go to the earliest created. Example: two actions with equal scores
    // created at 5 and 3 leave only the one created at 3.
    val dueActions = nextActions
        .filter {
            it.surface == SocialActionSurface.PrivateChat &&
                it.consumedAtMillis == null &&
                it.notBeforeMillis <= nowMillis &&
                it.expiresAtMillis > nowMillis
        }
        .sortedWith(compareByDescending<SocialActionCandidate> { it.score }.thenBy { it.createdAtMillis })
        .take(1)
    dueActions.forEach { action ->
        val outcome = SocialActionOutcome.Delivered
        val result = applySocialActionOutcome(
            action = action,
            outcome = outcome,
            actionCandidates = nextActions,
            axes = nextAxes[action.pairKey] ?: SocialRelationAxes(),
            misunderstandings = nextMisunderstandings,
            nowMillis = nowMillis
        )
        // The returned list replaces the whole action list rather than a single entry.
        nextActions = result.actionCandidates
        nextAxes = nextAxes + (action.pairKey to result.axes)
        nextMisunderstandings = result.misunderstandings
        episodes += result.relationshipEpisodes
    }
    // The count is the size of the due list, so it is always 0 or 1.
    return LiveSocialQaPrivateActionOutcome(
        actions = nextActions,
        relationAxes = nextAxes,
        misunderstandings = nextMisunderstandings,
        episodes = episodes,
        realizedCount = dueActions.size
    )
}

/**
 * Summarizes a replay. Totals come from the day accumulators, pending and unresolved counts come
 * from the final state, and these yield the capped pressures, stability, recommendations, tuning
 * profile and per-day summaries.
 */
internal fun liveSocialQaReplayReport(
    days: Int,
    tickCount: Int,
    initialCandidateCount: Int,
    candidates: List<SocialWorldCandidate>,
    misunderstandings: Map<String, SocialWorldMisunderstanding>,
    beatCounts: Map<String, Int>,
    dayAccumulators: List<SocialSystemReplayDayAccumulator>,
    startMillis: Long,
    config: SocialSystemReplayConfig
): SocialSystemTuningReport {
    // Initial candidates count as created, along with those each day added.
    val createdCandidateCount = initialCandidateCount + dayAccumulators.sumOf { it.createdCandidateCount }
    val realizedActionCount = dayAccumulators.sumOf { it.realizedActionCount }
    val suppressedDecisionCount = dayAccumulators.sumOf { it.suppressedDecisionCount }
    val pendingCandidateCount = candidates.count { it.consumedAtMillis == null }
    val unresolvedMisunderstandingCount =
        misunderstandings.values.count { it.status != SocialWorldMisunderstandingStatus.Resolved }
    // Only counts above the per-pair limit add to overflow. With a limit of 2, counts 4, 1 and 3
    // give 2 + 0 + 1 = 3.
    val repeatedBeatOverflow = beatCounts.values.sumOf {
        (it - config.normalizedMaxRepeatedBeatPerPair).coerceAtLeast(0)
    }
    val peakDailyCreated = dayAccumulators.maxOfOrNull { it.createdCandidateCount } ?: 0
    // Unresolved age is measured to the end of the replayed window, not to the current time.
    val endMillis = startMillis + TimeUnit.DAYS.toMillis(days.toLong())
    // Ages are whole hours, rounded down and clamped at 0; the oldest unresolved entry wins, and
    // with none the age is 0.
    val oldestUnresolvedHours = misunderstandings.values
        .filter { it.status != SocialWorldMisunderstandingStatus.Resolved }
        .maxOfOrNull { ((endMillis - it.openedAtMillis) / TimeUnit.HOURS.toMillis(1L)).toInt().coerceAtLeast(0) }
        ?: 0
    // Pressures are capped at 100; repair lag only counts hours beyond the first day.
    val spamPressure =
        (peakDailyCreated * 28 + pendingCandidateCount * 6 + initialCandidateCount * 8).coerceAtMost(100)
    val repetitionPressure = (repeatedBeatOverflow * 24 + suppressedDecisionCount * 12).coerceAtMost(100)
    val repairLagRisk =
        (unresolvedMisunderstandingCount * 22 + (oldestUnresolvedHours - 24).coerceAtLeast(0) / 2).coerceAtMost(100)
    // Worked example: peak 2, pending 1 and initial 1 give spam 56 + 6 + 8 = 70. An overflow of 1
    // with 2 suppressed decisions gives repetition 48. One unresolved item at 50 hours gives
    // repair 22 + 26 / 2 = 35. Stability is then 100 - 140 / 5 - 35 / 3 = 100 - 28 - 11 = 61 under
    // integer division, and only the larger of spam and repetition counts toward it.
    val stabilityScore =
        (100 - maxOf(spamPressure, repetitionPressure) * 2 / 5 - repairLagRisk / 3).coerceAtLeast(0)
    val recommendations =
        socialSystemReplayRecommendations(spamPressure, repetitionPressure, repairLagRisk, stabilityScore)
    // Day index i is stamped i whole days after startMillis.
    val daySummaries = dayAccumulators.mapIndexed { index, accumulator ->
        SocialSystemReplayDaySummary(
            index,
            startMillis + TimeUnit.DAYS.toMillis(index.toLong()),
            accumulator.createdCandidateCount,
            accumulator.realizedActionCount,
            accumulator.suppressedDecisionCount,
            accumulator.pendingCandidateCount,
            accumulator.unresolvedMisunderstandingCount
        )
    }
    // Arguments are positional, so their order must match the report's constructor; the
    // recommendations pair supplies two fields through first and second.
    return SocialSystemTuningReport(
        days,
        tickCount,
        createdCandidateCount,
        realizedActionCount,
        suppressedDecisionCount,
        unresolvedMisunderstandingCount,
        pendingCandidateCount,
        spamPressure,
        repetitionPressure,
        repairLagRisk,
        stabilityScore,
        socialCadenceTuningProfile(spamPressure, repetitionPressure, repairLagRisk),
        recommendations.first,
        recommendations.second,
        daySummaries,
        startMillis
    )
}

/**
 * Each score check is a strict greater-than 70, so a score of exactly 70 passes, while any leak at
 * all is a violation. Violations come out in this fixed order.
 */
internal fun liveSocialQaScenarioViolations(
    scenarioId: String,
    report: SocialSystemTuningReport,
    internalLeakCount: Int
): List<LiveSocialQaViolation> = buildList {
    if (report.spamPressure > 70) {
        add(
            LiveSocialQaViolation(
                scenarioId = scenarioId,
                kind = LiveSocialQaViolationKind.Spam,
                summaryZh = "$scenarioId 的候选节奏过密：${report.spamPressure}。",
                summaryEn = "$scenarioId candidate cadence is too dense: ${report.spamPressure}."
            )
        )
    }
    if (report.repetitionPressure > 70) {
        add(
            LiveSocialQaViolation(
                scenarioId = scenarioId,
                kind = LiveSocialQaViolationKind.RepeatedBeat,
                summaryZh = "$scenarioId 的重复剧情风险过高：${report.repetitionPressure}。",
                summaryEn = "$scenarioId repeated beat risk is too high: ${report.repetitionPressure}."
            )
        )
    }
    if (report.repairLagRisk > 70) {
        add(
            LiveSocialQaViolation(
                scenarioId = scenarioId,
                kind = LiveSocialQaViolationKind.RepairLag,
                summaryZh = "$scenarioId 的修复滞后风险过高：${report.repairLagRisk}。",
                summaryEn = "$scenarioId repair lag risk is too high: ${report.repairLagRisk}."
            )
        )
    }
    if (internalLeakCount > 0) {
        add(
            LiveSocialQaViolation(
                scenarioId = scenarioId,
                kind = LiveSocialQaViolationKind.InternalStateLeak,
                summaryZh = "$scenarioId 有 $internalLeakCount 条可见文本泄漏内部状态。",
                summaryEn = "$scenarioId had $internalLeakCount visible text leak(s)."
            )
        )
    }
}

/**
 * All four seeds are built from the same startMillis and returned in this order.
 */
internal fun liveSocialQaGoldenScenarios(startMillis: Long): List<LiveSocialQaScenarioSeed> =
    listOf(
        liveSocialQaWarmTriadScenario(startMillis),
        liveSocialQaSharedMomentScenario(startMillis),
        liveSocialQaPrivateRepairScenario(startMillis),
        liveSocialQaActionProofScenario(startMillis)
    )

/**
 * Builds three friends with equal affinity sharing one group chat; only the first two get a
 * relation axes entry and a warming narrative. Literal ids make every run build the same graph.
 */
private fun liveSocialQaWarmTriadScenario(startMillis: Long): LiveSocialQaScenarioSeed {
    val ava = Friend(
        id = "10000000-0000-0000-0000-000000000101",
        name = "Ava",
        profession = "student",
        personality = "direct, warm, quick to support",
        relationship = "friend",
        initialIntimacy = 50
    )
    val mika = Friend(
        id = "10000000-0000-0000-0000-000000000102",
        name = "Mika",
        profession = "musician",
        personality = "playful, guarded, sensitive to tone",
        relationship = "friend",
        initialIntimacy = 50
    )
    val noah = Friend(
        id = "10000000-0000-0000-0000-000000000103",
        name = "Noah",
        profession = "designer",
        personality = "observant, gentle, socially aware",
        relationship = "friend",
        initialIntimacy = 50
    )
    // Both the axes map and the narrative map are keyed by this pair key, so the third friend
    // starts with no pair state.
    val pairKey = socialPairKey(ava.id, mika.id)
    // Arguments are positional; the narrative's final argument is a time 26 hours before
    // startMillis, so it is already more than a day old when the replay begins.
    return LiveSocialQaScenarioSeed(
        "warm-triad",
        listOf(ava, mika, noah),
        listOf(GroupChat("10000000-0000-0000-0000-0000000001AA", "Studio", listOf(ava.id, mika.id, noah.id))),
        mapOf(pairKey to SocialRelationAxes(74, 72, 68, 22, 12, 24)),
        emptyMap(),
        emptyList(),
        emptyMap(),
        emptyList(),
        mapOf(
            pairKey to SocialRelationshipNarrative(
                pairKey,
                SocialRelationshipPosture.Warming,
                "Ava 和 Mika 最近因为互相支持变得更自然。",
                "Ava and Mika have a warmer shared history built on quiet support.",
                emptyList(),
                4,
                0,
                0,
                startMillis - TimeUnit.HOURS.toMillis(26L)
            )
        ),
        emptyMap(),
        emptyMap(),
        emptyMap(),
        null
    )
}
