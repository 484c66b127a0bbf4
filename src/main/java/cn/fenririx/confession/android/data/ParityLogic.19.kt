/*
 * Replays a social world over a span of days in fixed-hour ticks, feeding each tick's output into
 * the next, then turns the counts into pressure scores, a stability score, bilingual advice and
 * per-day summaries. Each tick first calls advanceSocialWorld and then
 * realizeDueOffscreenSocialActions, whose output replaces the axes, misunderstandings and action
 * candidates. A second entry point runs the golden QA scenarios and checks that together they
 * cover every surface.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit
import kotlin.math.max

// Simulates the social world tick by tick over the configured days and scores the resulting cadence.
fun runSocialSystemReplay(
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
socialStyleProfiles: Map<String, SocialStyleProfile>,
lastCandidateAtMillis: Long?,
startMillis: Long,
config: SocialSystemReplayConfig,
tuningProfile: SocialCadenceTuningProfile
): SocialSystemTuningReport {
val days = config.normalizedDays
val tickHours = config.normalizedTickHours
val tickMillis = TimeUnit.HOURS.toMillis(tickHours.toLong())
// Ticks are rounded up, so with 7 days and 5-hour ticks, 168 / 5 = 33.6 becomes 34 ticks, and the
// last tick lands at 170 hours, past the window.
val ticks = kotlin.math.ceil((days * 24).toDouble() / tickHours).toInt().coerceAtLeast(1)
// Seeded with the starting decisions, so only decisions that first appear during the replay count
// as new or suppressed.
val seenDecisionIds = normDecisions.map { it.id }.toMutableSet()
// Seeded from the starting candidates, so beats already pending count toward the repetition
// excess.
val replayBeatCounts = candidates.groupingBy { candidate -> socialSystemReplayBeatKey(candidate) }.eachCount().toMutableMap()
val dayAccumulators = MutableList(days) { SocialSystemReplayDayAccumulator() }
var currentAxes = relationAxes
var currentEpisodes = episodes
var currentCandidates = candidates
var currentMisunderstandings = misunderstandings
var currentActionCandidates = actionCandidates
var currentArcs = arcs
var currentNormDecisions = normDecisions
var currentDebugTimeline = debugTimeline
var currentLastCandidateAtMillis = lastCandidateAtMillis
(1..ticks).forEach { tick ->
val createdAtMillis = startMillis + tickMillis * tick
// Tick 1 lies one tick after start, so with 6-hour ticks, ticks 1 to 3 fall on day 0 and tick 4,
// at 24 hours, on day 1. The clamp puts overflow ticks, like the 170-hour one above, into the last
// day.
val dayIndex = ((createdAtMillis - startMillis) / TimeUnit.DAYS.toMillis(1)).toInt().coerceIn(0, days - 1)
val world = advanceSocialWorld(
friends = friends,
groupChats = groupChats,
relationAxes = currentAxes,
relationshipEpisodes = currentEpisodes,
candidates = currentCandidates,
misunderstandings = currentMisunderstandings,
actionCandidates = currentActionCandidates,
narratives = narratives,
arcs = currentArcs,
cooldowns = cooldowns,
normDecisions = currentNormDecisions,
debugTimeline = currentDebugTimeline,
socialStyleProfiles = socialStyleProfiles,
lastCandidateAtMillis = currentLastCandidateAtMillis,
nowMillis = createdAtMillis,
tuningProfile = tuningProfile
)
// Matched by id, so a decision the world carries forward is counted only on the tick it first
// shows up.
val newDecisions = world.normDecisions.filterNot { decision -> seenDecisionIds.contains(decision.id) }
seenDecisionIds += newDecisions.map { decision -> decision.id }
world.newCandidates.forEach { candidate ->
val key = socialSystemReplayBeatKey(candidate)
replayBeatCounts[key] = (replayBeatCounts[key] ?: 0) + 1
}
// Takes due actions and misunderstandings from this tick's world, but axes from the previous
// tick's state.
val offscreenRealization = realizeDueOffscreenSocialActions(
due = world.actionCandidates,
relationAxes = currentAxes,
misunderstandings = world.misunderstandings,
nowMillis = createdAtMillis,
maxActions = tuningProfile.normalizedOffscreenActionLimitPerTick
)
currentCandidates = world.candidates
currentMisunderstandings = offscreenRealization.misunderstandings
currentActionCandidates = offscreenRealization.actionCandidates
currentAxes = offscreenRealization.relationAxes
currentArcs = world.relationshipArcs
currentNormDecisions = world.normDecisions
// Offscreen and world entries are merged newest first and capped at 120.
currentDebugTimeline = (offscreenRealization.debugTimeline + world.debugTimeline)
.sortedByDescending { it.createdAtMillis }
.take(120)
currentLastCandidateAtMillis = world.lastCandidateAtMillis
// Each realized episode is merged into its pair's history: current entries come first, so
// distinctBy keeps the existing copy of a duplicate id, and only the newest 20 remain.
offscreenRealization.relationshipEpisodes.forEach { episode ->
val current = currentEpisodes[episode.pairKey].orEmpty()
currentEpisodes = currentEpisodes + mapOf(
episode.pairKey to (current + episode).distinctBy { it.id }.sortedByDescending { it.createdAt }.take(20)
)
}
// Created, realized and suppressed counts add up over the day's ticks; pending keeps the day's
// peak, while unresolved is overwritten and so holds the value from the day's last tick.
dayAccumulators[dayIndex].apply {
createdCandidateCount += world.newCandidates.size
realizedActionCount += offscreenRealization.relationshipEpisodes.size
suppressedDecisionCount += newDecisions.count { decision -> decision.decision == SocialNormDecisionKind.Suppressed }
pendingCandidateCount = max(pendingCandidateCount, currentCandidates.size)
unresolvedMisunderstandingCount = currentMisunderstandings.values.count { it.status != SocialWorldMisunderstandingStatus.Resolved }
}
}
// Includes the starting candidates as well as those created during the replay.
val createdCandidateCount = candidates.size + dayAccumulators.sumOf { it.createdCandidateCount }
val realizedActionCount = dayAccumulators.sumOf { it.realizedActionCount }
val suppressedDecisionCount = dayAccumulators.sumOf { it.suppressedDecisionCount }
val pendingCandidateCount = currentCandidates.size
val unresolvedMisunderstandingCount = currentMisunderstandings.values.count { it.status != SocialWorldMisunderstandingStatus.Resolved }
// Only the part above the per-key limit counts: with a limit of 2, a key seen 5 times adds 3.
val repetitionExcess = replayBeatCounts.values.sumOf { count -> (count - config.normalizedMaxRepeatedBeatPerPair).coerceAtLeast(0) }
val peakDailyCreated = dayAccumulators.maxOfOrNull { it.createdCandidateCount } ?: 0
val replayEndMillis = startMillis + TimeUnit.DAYS.toMillis(days.toLong())
// Age is measured in hours from the end of the nominal window, not from the last tick.
val oldestUnresolvedAge = currentMisunderstandings.values
.filter { it.status != SocialWorldMisunderstandingStatus.Resolved }
.maxOfOrNull { record -> ((replayEndMillis - record.openedAtMillis) / TimeUnit.HOURS.toMillis(1)).toInt().coerceAtLeast(0) }
?: 0
// With a daily peak of 2, 3 pending and 1 starting candidate, this is 56 + 18 + 8 = 82.
val spamPressure = (peakDailyCreated * 28 + pendingCandidateCount * 6 + candidates.size * 8).coerceAtMost(100)
val repetitionPressure = (repetitionExcess * 24 + suppressedDecisionCount * 12).coerceAtMost(100)
// Age only counts beyond 24 hours, at half weight: 1 open record aged 60 hours gives 22 + 18 = 40.
val repairLagRisk = (unresolvedMisunderstandingCount * 22 + (oldestUnresolvedAge - 24).coerceAtLeast(0) / 2).coerceAtMost(100)
// Continuing the example, 82 * 2 / 5 = 32 in integer math and 40 / 3 = 13, so stability is 100 -
// 32 - 13 = 55.
val stabilityScore = (100 - (max(spamPressure, repetitionPressure) * 2 / 5) - (repairLagRisk / 3)).coerceAtLeast(0)
val recommendations = socialSystemReplayRecommendations(
spamPressure = spamPressure,
repetitionPressure = repetitionPressure,
repairLagRisk = repairLagRisk,
stabilityScore = stabilityScore
)
// generatedAtMillis is the replay start, not the wall clock.
return SocialSystemTuningReport(
days = days,
ticks = ticks,
createdCandidateCount = createdCandidateCount,
realizedActionCount = realizedActionCount,
suppressedDecisionCount = suppressedDecisionCount,
pendingCandidateCount = pendingCandidateCount,
unresolvedMisunderstandingCount = unresolvedMisunderstandingCount,
spamPressure = spamPressure,
repetitionPressure = repetitionPressure,
repairLagRisk = repairLagRisk,
stabilityScore = stabilityScore,
recommendedProfile = socialCadenceTuningProfile(spamPressure, repetitionPressure, repairLagRisk),
diagnostics = recommendations.first,
recommendations = recommendations.second,
daySummaries = dayAccumulators.mapIndexed { index, day ->
SocialSystemReplayDaySummary(
dayIndex = index,
dayStartMillis = startMillis + TimeUnit.DAYS.toMillis(index.toLong()),
createdCandidateCount = day.createdCandidateCount,
realizedActionCount = day.realizedActionCount,
suppressedDecisionCount = day.suppressedDecisionCount,
pendingCandidateCount = day.pendingCandidateCount,
unresolvedMisunderstandingCount = day.unresolvedMisunderstandingCount
)
},
generatedAtMillis = startMillis
)
}

/**
 * Candidates with the same pair and kind share a key, so they count as one repeated beat.
 */
private fun socialSystemReplayBeatKey(candidate: SocialWorldCandidate): String =
"${candidate.pairKey}|${candidate.kind}"

/**
 * Returns parallel Chinese diagnostics and English recommendations. Each score of 40 or more adds
 * one line to each list.
 */
private fun socialSystemReplayRecommendations(
spamPressure: Int,
repetitionPressure: Int,
repairLagRisk: Int,
stabilityScore: Int
): Pair<List<String>, List<String>> {
val diagnostics = mutableListOf<String>()
val recommendations = mutableListOf<String>()
if (spamPressure >= 40) {
diagnostics += "社交候选偏密，建议拉长世界调度冷却或降低每日候选上限。"
recommendations += "Social cadence is dense; increase world cooldowns or lower daily candidate budgets."
}
if (repetitionPressure >= 40) {
diagnostics += "重复关系剧情偏多，建议提高重复惩罚或延长误会冷却。"
recommendations += "Repeated relationship beats are high; increase repetition penalties or misunderstanding cooldowns."
}
if (repairLagRisk >= 40) {
diagnostics += "修复链路偏慢，建议让私聊/离屏行动更早消费。"
recommendations += "Repair lag is elevated; realize private or offscreen actions earlier."
}
// When no score crosses a threshold, one line is still added, choosing healthy or usable at a
// stability of 80.
if (diagnostics.isEmpty()) {
diagnostics += if (stabilityScore >= 80) "长期社交节奏健康，可以继续观察。" else "长期社交节奏可用，但仍建议观察边缘关系。"
recommendations += if (stabilityScore >= 80) "Long-run social cadence is healthy; keep observing." else "Long-run social cadence is usable, but edge relationships need observation."
}
return diagnostics to recommendations
}

fun runLiveSocialQaGoldenSuite(
days: Int,
tuningProfile: SocialCadenceTuningProfile = SocialCadenceTuningProfile.balanced,
visibleTextProvider: ((SocialWorldCandidate, SocialWorldScenePlan, List<Friend>) -> String)? = null
): LiveSocialQaSuiteReport {
// The day count is clamped to 1..30 before every scenario runs.
val safeDays = days.coerceIn(1, 30)
// A fixed start keeps every scenario on the same timeline from run to run.
val startMillis = 1_778_400_000_000L
val scenarios = liveSocialQaGoldenScenarios(startMillis).map { scenario ->
runLiveSocialQaScenario(
scenario = scenario,
days = safeDays,
startMillis = startMillis,
tuningProfile = tuningProfile,
visibleTextProvider = visibleTextProvider
)
}
// Coverage is combined across all scenario reports, so a surface only needs to appear in one
// scenario.
val coverage = scenarios.fold(LiveSocialQaCoverage()) { total, report -> total.combined(report.coverage) }
val violations = scenarios.flatMap { it.violations }.toMutableList()
// This suite-level violation is added only when even the combined coverage misses a surface; it
// comes after the per-scenario violations.
if (!coverage.hasAllSurfaces) {
violations += LiveSocialQaViolation(
scenarioId = "suite",
kind = LiveSocialQaViolationKind.MissingSurfaceCoverage,
messageZh = "golden suite 没有覆盖群聊、朋友圈、私聊和离屏行动的完整组合。",
messageEn = "Golden suite did not cover group chat, moment, private action, and offscreen action surfaces."
)
}
return LiveSocialQaSuiteReport(
days = safeDays,
scenarios = scenarios,
coverage = coverage,
violations = violations
)
}
