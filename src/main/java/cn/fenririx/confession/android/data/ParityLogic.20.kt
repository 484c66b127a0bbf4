/*
 * Compares two QA suite reports and runs one seeded scenario through a simulated social world. The
 * comparison keys violations by scenario and kind, diffs the key sets into new and fixed risks,
 * and turns eight metric pairs into threshold changes. Pressure metrics count an increase as a
 * regression; coverage metrics count it as an improvement. The scenario runner passes state
 * snapshots through world advance, scene realization, private actions and offscreen actions in
 * that fixed order on every tick. It folds the results into coverage, leak counts and per-day
 * accumulators, and these feed the replay report and violations at the end.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit
import kotlin.math.ceil

// Compares two QA suite runs: risks only present in the current run are new, risks only present in the
// baseline are fixed, and metric changes decide whether the run regressed or improved.
fun compareLiveSocialQaBaseline(
    baseline: LiveSocialQaSuiteReport,
    current: LiveSocialQaSuiteReport,
    generatedAtMillis: Long,
): LiveSocialQaBaselineComparison {
    // associateBy keeps the last violation per key, so repeated violations of one scenario and
    // kind in a report count as a single risk, and a change only in their summaries yields no
    // delta.
    val baselineRisks = baseline.violations.associateBy { liveSocialQaRiskKey(it) }
    val currentRisks = current.violations.associateBy { liveSocialQaRiskKey(it) }
    // Set difference followed by sorted() gives an order that is fixed by the key strings, so
    // equal inputs always produce equal lists.
    val newRisks = (currentRisks.keys - baselineRisks.keys)
        .sorted()
        .mapNotNull { key ->
            val violation = currentRisks[key] ?: return@mapNotNull null
            // A New delta fills in only the current summaries; the baseline summary fields keep
            // their defaults.
            LiveSocialQaRiskDelta(
                scenarioId = violation.scenarioId,
                kind = violation.kind,
                status = LiveSocialQaRiskDeltaStatus.New,
                currentSummaryZh = violation.summaryZh,
                currentSummaryEn = violation.summaryEn,
            )
        }
    // A Fixed delta mirrors the New case and carries only the baseline summaries.
    val fixedRisks = (baselineRisks.keys - currentRisks.keys)
        .sorted()
        .mapNotNull { key ->
            val violation = baselineRisks[key] ?: return@mapNotNull null
            LiveSocialQaRiskDelta(
                scenarioId = violation.scenarioId,
                kind = violation.kind,
                status = LiveSocialQaRiskDeltaStatus.Fixed,
                baselineSummaryZh = violation.summaryZh,
                baselineSummaryEn = violation.summaryEn,
            )
        }
    val changedThresholds = liveSocialQaMetricChanges(baseline, current)
    // A regression outranks any improvement. One new risk plus three fixed risks gives Regressed,
    // and a lone maxSpamPressure drop from 3 to 2 gives Improved.
    val verdict = when {
        newRisks.isNotEmpty() || changedThresholds.any { it.direction == LiveSocialQaThresholdDirection.Regressed } ->
            LiveSocialQaComparisonVerdict.Regressed
        fixedRisks.isNotEmpty() || changedThresholds.any { it.direction == LiveSocialQaThresholdDirection.Improved } ->
            LiveSocialQaComparisonVerdict.Improved
        else -> LiveSocialQaComparisonVerdict.Unchanged
    }
    // Both summaries report counts only, such as "new risk 1, fixed risk 0, metric changes 2.";
    // the individual items stay in the lists.
    return LiveSocialQaBaselineComparison(
        baselineDays = baseline.daysSimulated,
        currentDays = current.daysSimulated,
        newRisks = newRisks,
        fixedRisks = fixedRisks,
        changedThresholds = changedThresholds,
        verdict = verdict,
        summaryZh = "新增风险 ${newRisks.size}，修复风险 ${fixedRisks.size}，指标变化 ${changedThresholds.size}。",
        summaryEn = "new risk ${newRisks.size}, fixed risk ${fixedRisks.size}, metric changes ${changedThresholds.size}.",
        generatedAtMillis = generatedAtMillis,
    )
}

/**
 * A risk's identity is its scenario plus its kind, so the same kind in two scenarios makes two
 * separate risks.
 */
private fun liveSocialQaRiskKey(violation: LiveSocialQaViolation): String =
    "${violation.scenarioId}|${violation.kind}"

/**
 * listOfNotNull drops the metrics that did not move, and the list keeps this fixed order: four
 * pressure metrics, then four coverage metrics. internalLeakCount sits with the pressure metrics,
 * so any rise in leaks regresses the run.
 */
private fun liveSocialQaMetricChanges(
    baseline: LiveSocialQaSuiteReport,
    current: LiveSocialQaSuiteReport,
): List<LiveSocialQaThresholdChange> = listOfNotNull(
    liveSocialQaPressureChange("maxSpamPressure", baseline.maxSpamPressure, current.maxSpamPressure),
    liveSocialQaPressureChange("maxRepetitionPressure", baseline.maxRepetitionPressure, current.maxRepetitionPressure),
    liveSocialQaPressureChange("maxRepairLagRisk", baseline.maxRepairLagRisk, current.maxRepairLagRisk),
    liveSocialQaPressureChange("internalLeakCount", baseline.internalLeakCount, current.internalLeakCount),
    liveSocialQaCoverageChange("groupChatSceneCount", baseline.coverage.groupChatSceneCount, current.coverage.groupChatSceneCount),
    liveSocialQaCoverageChange("momentSceneCount", baseline.coverage.momentSceneCount, current.coverage.momentSceneCount),
    liveSocialQaCoverageChange("privateActionCount", baseline.coverage.privateActionCount, current.coverage.privateActionCount),
    liveSocialQaCoverageChange("offscreenActionCount", baseline.coverage.offscreenActionCount, current.coverage.offscreenActionCount),
)

/**
 * For pressure, higher is worse. A move from 4 to 6 gives delta 2 and Regressed, and a move from 6
 * to 4 gives delta -2 and Improved.
 */
private fun liveSocialQaPressureChange(
    metric: String,
    baselineValue: Int,
    currentValue: Int,
): LiveSocialQaThresholdChange? {
    // Equal values return null, so an emitted change never has a zero delta and always has a
    // definite direction.
    if (baselineValue == currentValue) return null
    val delta = currentValue - baselineValue
    return LiveSocialQaThresholdChange(
        metric = metric,
        baselineValue = baselineValue,
        currentValue = currentValue,
        delta = delta,
        direction = if (delta > 0) LiveSocialQaThresholdDirection.Regressed else LiveSocialQaThresholdDirection.Improved,
        summaryZh = "$metric 从 $baselineValue 变为 $currentValue。",
        summaryEn = "$metric changed from $baselineValue to $currentValue.",
    )
}

/**
 * Coverage runs the other way from pressure: a scene count moving from 3 to 5 gives delta 2 and
 * Improved, while a fall regresses.
 */
private fun liveSocialQaCoverageChange(
    metric: String,
    baselineValue: Int,
    currentValue: Int,
): LiveSocialQaThresholdChange? {
    if (baselineValue == currentValue) return null
    val delta = currentValue - baselineValue
    return LiveSocialQaThresholdChange(
        metric = metric,
        baselineValue = baselineValue,
        currentValue = currentValue,
        delta = delta,
        direction = if (delta > 0) LiveSocialQaThresholdDirection.Improved else LiveSocialQaThresholdDirection.Regressed,
        summaryZh = "$metric 从 $baselineValue 变为 $currentValue。",
        summaryEn = "$metric changed from $baselineValue to $currentValue.",
    )
}

// Advances the simulated social world tick by tick from the seed, realizing due scenes and actions,
// and gathers coverage, leak counts and violations for the scenario.
private fun runLiveSocialQaScenario(
    seed: LiveSocialQaScenarioSeed,
    days: Int,
    startMillis: Long,
    tuningProfile: SocialCadenceTuningProfile,
    visibleTextProvider: (SocialWorldCandidate, SocialWorldScenePlan, List<Friend>) -> String?,
): LiveSocialQaScenarioReport {
    // Ticks are six hours long. Seven normalized days give 7*24/6 = 28 ticks; ceil rounds up a
    // partial final tick, and coerceAtLeast(1) makes at least one tick run.
    val replayConfig = SocialSystemReplayConfig(days = days, tickHours = 6)
    val tickMillis = TimeUnit.HOURS.toMillis(replayConfig.normalizedTickHours.toLong())
    val totalTicks = ceil((replayConfig.normalizedDays * 24).toDouble() / replayConfig.normalizedTickHours)
        .toInt()
        .coerceAtLeast(1)
    // These vars hold the current snapshot. Each stage returns new collections that are reassigned
    // before the next stage reads them.
    var relationAxes = seed.relationAxes
    var episodes = seed.episodes
    var candidates = seed.candidates
    var misunderstandings = seed.misunderstandings
    var actionCandidates = seed.actionCandidates
    var narratives = seed.narratives
    var arcs = seed.arcs
    var normDecisions = emptyList<SocialNormDecision>()
    var debugTimeline = emptyList<SocialDebugTimelineEntry>()
    var socialStyleProfiles = seed.socialStyleProfiles
    var lastCandidateAtMillis = seed.lastCandidateAtMillis
    var coverage = LiveSocialQaCoverage()
    var internalLeakCount = 0
    var reviewedSceneCount = 0
    // event.normDecisions carries the full list each tick, so this set of seen ids lets only newly
    // appearing decisions count toward the suppressed totals.
    val normKeys = mutableSetOf<String>()
    // Beat counts start from the seed's candidates and grow with every candidate created on later
    // ticks, keyed by socialSystemReplayBeatKey.
    val beatCounts = mutableMapOf<String, Int>()
    candidates.forEach { candidate ->
        val key = socialSystemReplayBeatKey(candidate)
        beatCounts[key] = (beatCounts[key] ?: 0) + 1
    }
    // There is one accumulator per simulated day, indexed by dayIndex below.
    val accumulators = MutableList(replayConfig.normalizedDays) { SocialSystemReplayDayAccumulator() }

    for (tick in 1..totalTicks) {
        // The first tick falls six hours after startMillis. With seven days, tick 28 lands at
        // exactly 168 hours.
        val now = startMillis + (tick * tickMillis)
        // Tick 4 (24 hours) maps to day 1. Tick 28 would map to day 7, and coerceIn clamps it to
        // day 6 so the accumulators index stays in range.
        val dayIndex = (((now - startMillis) / TimeUnit.DAYS.toMillis(1)).toInt())
            .coerceIn(0, replayConfig.normalizedDays - 1)
        // Friends, groups and cooldowns always come from the seed; only the evolving collections
        // are threaded from earlier ticks.
        val event = advanceSocialWorld(
            friends = seed.friends,
            groups = seed.groupChats,
            relationAxes = relationAxes,
            episodes = episodes,
            candidates = candidates,
            misunderstandings = misunderstandings,
            actionCandidates = actionCandidates,
            narratives = narratives,
            arcs = arcs,
            cooldowns = seed.cooldowns,
            normDecisions = normDecisions,
            debugTimeline = debugTimeline,
            socialStyleProfiles = socialStyleProfiles,
            lastCandidateAtMillis = lastCandidateAtMillis,
            nowMillis = now,
            tuningProfile = tuningProfile,
        )
        val newNormDecisions = event.normDecisions.filterNot { it.id in normKeys }
        normKeys.addAll(newNormDecisions.map { it.id })

        event.newCandidates.forEach { candidate ->
            val key = socialSystemReplayBeatKey(candidate)
            beatCounts[key] = (beatCounts[key] ?: 0) + 1
        }
        // Newly created action candidates count here by surface. The realized private and
        // offscreen counts are added to the same fields later, so both creation and realization
        // raise them.
        val tickCoverage = LiveSocialQaCoverage(
            privateActionCount = event.newActionCandidates.count { it.surface == SocialActionSurface.PrivateChat },
            offscreenActionCount = event.newActionCandidates.count { it.surface == SocialActionSurface.Offscreen },
        )
        coverage = coverage.combined(tickCoverage)
        // relationAxes, episodes, narratives and socialStyleProfiles are not taken from the event;
        // only the later stages of the tick change them.
        candidates = event.candidates
        misunderstandings = event.misunderstandings
        actionCandidates = event.actionCandidates
        arcs = event.relationshipArcs
        normDecisions = event.normDecisions
        debugTimeline = event.debugTimeline
        lastCandidateAtMillis = event.lastCandidateAtMillis

        // Scene realization sees the candidates and arcs that the world advance just produced on
        // this tick.
        val realizedScene = realizeLiveSocialQaDueScenes(
            friends = seed.friends,
            groups = seed.groupChats,
            candidates = candidates,
            relationAxes = relationAxes,
            misunderstandings = misunderstandings,
            arcs = arcs,
            socialStyleProfiles = socialStyleProfiles,
            nowMillis = now,
            visibleTextProvider = visibleTextProvider,
        )
        candidates = realizedScene.candidates
        relationAxes = realizedScene.relationAxes
        misunderstandings = realizedScene.misunderstandings
        arcs = realizedScene.arcs
        socialStyleProfiles = realizedScene.socialStyleProfiles
        // For each consumed candidate, the pair's narrative is stabilized and its trigger episodes
        // are removed, so the next tick's advance no longer sees them.
        realizedScene.consumedCandidates.forEach { consumed ->
            narratives = liveSocialQaStabilizeNarrative(
                pairKey = consumed.pairKey,
                narratives = narratives,
                nowMillis = now,
            )
            episodes = liveSocialQaRemoveConsumedTriggerEpisodes(consumed, episodes)
        }
        coverage = coverage.combined(realizedScene.coverage)
        internalLeakCount += realizedScene.internalLeakCount
        reviewedSceneCount += realizedScene.reviewedSceneCount
        // New entries are merged with the old, sorted newest-first and cut to 120, which bounds
        // the timeline over long runs.
        debugTimeline = (realizedScene.debugTimeline + debugTimeline)
            .sortedByDescending { it.createdAtMillis }
            .take(120)

        // Private actions run before offscreen ones, so the offscreen stage reads the action list,
        // axes and misunderstandings already updated here.
        val realizedAction = realizeLiveSocialQaDuePrivateActions(
            candidates = actionCandidates,
            relationAxes = relationAxes,
            misunderstandings = misunderstandings,
            nowMillis = now,
        )
        actionCandidates = realizedAction.actions
        relationAxes = realizedAction.relationAxes
        misunderstandings = realizedAction.misunderstandings
        coverage = coverage.combined(
            LiveSocialQaCoverage(
                privateActionCount = realizedAction.realizedCount,
            )
        )
        // The day's realizedActionCount collects private realizations here and offscreen
        // realizations further down.
        accumulators[dayIndex].realizedActionCount += realizedAction.realizedCount

        // The number of offscreen actions realized per tick is capped by the tuning profile, and
        // the cap's normalized value is what gets passed.
        val offscreen = realizeDueOffscreenSocialActions(
            candidates = actionCandidates,
            relationAxes = relationAxes,
            misunderstandings = misunderstandings,
            nowMillis = now,
            limitPerTick = tuningProfile.normalizedOffscreenActionLimitPerTick,
        )
        actionCandidates = offscreen.actionCandidates
        relationAxes = offscreen.relationAxes
        misunderstandings = offscreen.misunderstandings
        coverage = coverage.combined(
            LiveSocialQaCoverage(
                offscreenActionCount = offscreen.relationshipEpisodes.size,
            )
        )
        // This applies the same newest-first merge and 120-entry cap to the offscreen stage's
        // entries.
        debugTimeline = (offscreen.debugTimeline + debugTimeline)
            .sortedByDescending { it.createdAtMillis }
            .take(120)
        accumulators[dayIndex].createdCandidateCount += event.newCandidates.size
        accumulators[dayIndex].realizedActionCount += offscreen.relationshipEpisodes.size
        accumulators[dayIndex].suppressedDecisionCount += newNormDecisions.count {
            it.decision == SocialNormDecisionKind.Suppressed
        }
        // Pending is the peak number of unconsumed candidates over the day's ticks. The unresolved
        // count below is overwritten on each tick, so the day's last tick sets it.
        accumulators[dayIndex].pendingCandidateCount = maxOf(
            accumulators[dayIndex].pendingCandidateCount,
            candidates.count { it.consumedAtMillis == null },
        )
        accumulators[dayIndex].unresolvedMisunderstandingCount =
            misunderstandings.values.count { it.status != SocialWorldMisunderstandingStatus.Resolved }
    }

    // The replay report is stamped with startMillis, so its timestamp depends only on the inputs
    // and not on the wall clock.
    val replayReport = liveSocialQaReplayReport(
        days = replayConfig.normalizedDays,
        ticksProcessed = totalTicks,
        initialActionCandidates = seed.candidates.size,
        candidates = candidates,
        misunderstandings = misunderstandings,
        beatCounts = beatCounts,
        accumulators = accumulators,
        generatedAtMillis = startMillis,
        config = replayConfig,
    )
    // Violations come from the finished replay report plus the leak total, so every tick's stages
    // feed into them.
    return LiveSocialQaScenarioReport(
        scenarioId = seed.id,
        daysSimulated = replayConfig.normalizedDays,
        replayReport = replayReport,
        coverage = coverage,
        internalLeakCount = internalLeakCount,
        reviewedSceneCount = reviewedSceneCount,
        violations = liveSocialQaScenarioViolations(
            scenarioId = seed.id,
            report = replayReport,
            internalLeakCount = internalLeakCount,
        ),
    )
}
