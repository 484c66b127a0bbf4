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
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit

/**
 * For each due group-chat or moment candidate, this builds a scene plan and gets visible text from
 * the provider or the default. It reviews that text and, unless the review rejects it, feeds the
 * text back as the target's reply to update axes, misunderstandings, arcs and style profiles. Leak
 * counts and timeline entries are gathered along the way, and the returned outcome carries all
 * updated state.
 */
private fun realizeLiveSocialQaDueScenes(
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
                coverage = coverage.combined(LiveSocialQaCoverage(groupTurnCount = 1))
                composeSocialWorldGroupScene(candidate, members, isEnglish = true, socialStyleProfiles = nextStyles)
            }
            else -> {
                channel = SocialGraphChannel.Moment
                coverage = coverage.combined(LiveSocialQaCoverage(momentTurnCount = 1))
                // The author falls back in order: the candidate's actor among all friends, then
                // the first scene member, then the first friend overall.
                val author = friends.firstOrNull { it.id == candidate.actorId } ?: members.firstOrNull() ?: friends.first()
                composeSocialWorldMomentScene(candidate, author, members, isEnglish = true, socialStyleProfiles = nextStyles)
            }
        }
        // A supplied provider overrides the default text; both paths feed a review that is run in
        // English, matching the isEnglish flags used when composing.
        val visibleText = visibleTextProvider?.invoke(candidate, plan, friends) ?: liveSocialQaDefaultVisibleText(candidate, friends)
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
                actorFriendId = candidate.actorId,
                targetFriendId = candidate.targetId,
                sourceWorldId = candidate.id,
                titleZh = "QA 捕捉到可见文本泄漏内部状态。",
                titleEn = "QA caught visible text leaking internal state.",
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
                arcs = nextArcs,
                replierId = candidate.targetId,
                replyText = visibleText,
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
        relationshipArcs = nextArcs,
        socialStyleProfiles = nextStyles,
        episodes = episodes,
        coverage = coverage,
        acceptedByMemberJudge = acceptedByMemberJudge,
        internalLeakCount = internalLeakCount,
        visibleTextCheckedCount = visibleTextCheckedCount,
        timeline = timeline
    )
}

/**
 * Realizes at most one due private-chat action per call, always with the Delivered outcome, and
 * folds the resulting axes, misunderstandings and episodes into new state.
 */
private fun realizeLiveSocialQaDuePrivateActions(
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
        actionCandidates = nextActions,
        relationAxes = nextAxes,
        misunderstandings = nextMisunderstandings,
        episodes = episodes,
        realizedActionCount = dueActions.size
    )
}

/**
 * Summarizes a replay. Totals come from the day accumulators, pending and unresolved counts come
 * from the final state, and these yield the capped pressures, stability, recommendations, tuning
 * profile and per-day summaries.
 */
private fun liveSocialQaReplayReport(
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
private fun liveSocialQaScenarioViolations(
    scenarioId: String,
    report: SocialSystemTuningReport,
    internalLeakCount: Int
): List<LiveSocialQaViolation> = buildList {
    if (report.spamPressure > 70) {
        add(
            LiveSocialQaViolation(
                scenarioId = scenarioId,
                kind = LiveSocialQaViolationKind.Spam,
                messageZh = "$scenarioId 的候选节奏过密：${report.spamPressure}。",
                messageEn = "$scenarioId candidate cadence is too dense: ${report.spamPressure}."
            )
        )
    }
    if (report.repetitionPressure > 70) {
        add(
            LiveSocialQaViolation(
                scenarioId = scenarioId,
                kind = LiveSocialQaViolationKind.RepeatedBeat,
                messageZh = "$scenarioId 的重复剧情风险过高：${report.repetitionPressure}。",
                messageEn = "$scenarioId repeated beat risk is too high: ${report.repetitionPressure}."
            )
        )
    }
    if (report.repairLagRisk > 70) {
        add(
            LiveSocialQaViolation(
                scenarioId = scenarioId,
                kind = LiveSocialQaViolationKind.RepairLag,
                messageZh = "$scenarioId 的修复滞后风险过高：${report.repairLagRisk}。",
                messageEn = "$scenarioId repair lag risk is too high: ${report.repairLagRisk}."
            )
        )
    }
    if (internalLeakCount > 0) {
        add(
            LiveSocialQaViolation(
                scenarioId = scenarioId,
                kind = LiveSocialQaViolationKind.InternalStateLeak,
                messageZh = "$scenarioId 有 $internalLeakCount 条可见文本泄漏内部状态。",
                messageEn = "$scenarioId had $internalLeakCount visible text leak(s)."
            )
        )
    }
}

/**
 * All four seeds are built from the same startMillis and returned in this order.
 */
private fun liveSocialQaGoldenScenarios(startMillis: Long): List<LiveSocialQaScenarioSeed> =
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
        occupation = "student",
        personality = "direct, warm, quick to support",
        relationship = "friend",
        affinity = 50
    )
    val mika = Friend(
        id = "10000000-0000-0000-0000-000000000102",
        name = "Mika",
        occupation = "musician",
        personality = "playful, guarded, sensitive to tone",
        relationship = "friend",
        affinity = 50
    )
    val noah = Friend(
        id = "10000000-0000-0000-0000-000000000103",
        name = "Noah",
        occupation = "designer",
        personality = "observant, gentle, socially aware",
        relationship = "friend",
        affinity = 50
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
