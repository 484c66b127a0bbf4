/*
 * Advances a simulated social world among the user's friends by one step and selects stored world
 * candidates for display. The main step first prunes expired, consumed or orphaned candidates,
 * misunderstandings, arcs, actions, norm decisions and timeline entries. It then may propose one
 * candidate, trying repair, narrative, misunderstanding and shared memory in that order. A
 * proposal passes the norm evaluator before it is kept, and the action pass and a simulation
 * evaluation then run over the merged state. Every step writes to shared mutable lists in the main
 * function, so later steps see the decisions and timeline entries that earlier steps added.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit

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
            relationshipArcs = updatedArcs,
            socialStyleProfiles = socialStyleProfiles,
            nowMillis = nowMillis,
            cadenceProfile = tuningProfile,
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
                relationshipArcs = updatedArcs,
                socialStyleProfiles = socialStyleProfiles,
                nowMillis = nowMillis,
                cadenceProfile = tuningProfile,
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
                relationshipArcs = updatedArcs,
                socialStyleProfiles = socialStyleProfiles,
                nowMillis = nowMillis,
                cadenceProfile = tuningProfile,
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
                relationshipArcs = updatedArcs,
                socialStyleProfiles = socialStyleProfiles,
                nowMillis = nowMillis,
                cadenceProfile = tuningProfile,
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
        actionCandidates = beforeActionCandidates,
        socialStyleProfiles = socialStyleProfiles,
        nowMillis = nowMillis,
        cadenceProfile = tuningProfile,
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
fun composeSocialWorldGroupScene(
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
