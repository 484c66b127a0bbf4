/*
 * Exercises runSocialSystemReplay, the live social QA golden suite and
 * compareLiveSocialQaBaseline. replay passes every part of a scenario seed to the replay, together
 * with two empty lists, a null, the fixed start, a Balanced cadence profile and the chosen days
 * and tick length, and lets a test pass fewer friends. risks reduces risk deltas to scenario id
 * and kind pairs so that lists compare by value. The tests pin tick counting and day bucketing,
 * the thirty-day clamp, repeatability of the suite, and how a comparison splits risks into new and
 * fixed ones and picks a verdict.
 */
package cn.fenririx.confession.android.data

import cn.fenririx.confession.android.data.LiveSocialQaComparisonVerdict.Improved
import cn.fenririx.confession.android.data.LiveSocialQaComparisonVerdict.Regressed
import cn.fenririx.confession.android.data.LiveSocialQaComparisonVerdict.Unchanged
import cn.fenririx.confession.android.data.LiveSocialQaViolationKind.InternalStateLeak
import cn.fenririx.confession.android.data.LiveSocialQaViolationKind.RepairLag
import cn.fenririx.confession.android.data.LiveSocialQaViolationKind.Spam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SocialReplayTest {
    private val start = 1_778_400_000_000L

    private fun replay(seed: LiveSocialQaScenarioSeed, friends: List<Friend> = seed.friends, days: Int, tickHours: Int) = runSocialSystemReplay(
        friends, seed.groupChats, seed.relationAxes, seed.episodes, seed.candidates, seed.misunderstandings, seed.actionCandidates,
        seed.narratives, seed.arcs, seed.cooldowns, emptyList(), emptyList(), seed.socialStyleProfiles, null, start,
        SocialSystemReplayConfig(days = days, tickHours = tickHours), SocialCadenceTuningProfile.Balanced
    )

    private fun risks(deltas: List<LiveSocialQaRiskDelta>) = deltas.map { it.scenarioId to it.kind }

    @Test
    fun replayThreadsRealizedOffscreenRepairIntoTheNextTicks() {
        val report = replay(liveSocialQaActionProofScenario(start), days = 7, tickHours = 5)
        // 168 / 5 rounds up to 34 ticks.
        assertEquals(34, report.tickCount)
        // Seven day summaries start at start plus whole days of 86,400,000 ms, though five-hour
        // ticks do not fall on those boundaries.
        assertEquals((0..6).map { start + it * 86_400_000L }, report.daySummaries.map { it.startAtMillis })
        // The follow-through realized on day 0 resolves the misunderstanding, and later ticks keep it resolved.
        assertEquals(1, report.daySummaries[0].realizedActionCount)
        assertTrue(report.daySummaries.all { it.unresolvedMisunderstandingCount == 0 })
        // The report is stamped with the replay start, not the wall clock.
        assertEquals(start, report.generatedAtMillis)
    }

    @Test
    fun aQuietReplayIsClampedToThirtyDaysAndCalledHealthy() {
        val seed = liveSocialQaPrivateRepairScenario(start)
        val report = replay(seed, friends = seed.friends.take(1), days = 45, tickHours = 24)
        // The 45 requested days clamp to 30, and with 24-hour ticks that is one tick per day.
        assertEquals(30 to 30, report.daysSimulated to report.tickCount)
        assertEquals(100, report.stabilityScore)
        assertEquals(listOf("Long-run social cadence is healthy; keep observing."), report.recommendationsEn)
    }

    @Test
    fun goldenSuitePassesCoversEverySurfaceAndRepeatsExactly() {
        val report = runLiveSocialQaGoldenSuite(days = 7)
        assertTrue(report.coverage.hasAllSurfaces)
        assertEquals(emptyList<LiveSocialQaViolation>(), report.violations)
        // A second run compared at time 0 gives Unchanged with no threshold changes, so equal
        // inputs yield equal reports.
        val again = compareLiveSocialQaBaseline(report, runLiveSocialQaGoldenSuite(days = 7), 0L)
        assertEquals(Unchanged, again.verdict)
        assertTrue(again.thresholdChanges.isEmpty())
    }

    @Test
    fun leakingSceneTextFailsTheSuiteAndRegressesAgainstTheBaseline() {
        val clean = runLiveSocialQaGoldenSuite(days = 7)
        // Every visible text is replaced by one sentence that exposes an internal score, so each
        // violation is expected to be an InternalStateLeak.
        val leaky = runLiveSocialQaGoldenSuite(days = 7, visibleTextProvider = { _, _, _ -> "As an AI, my internal state score is 80." })
        val leaks = leaky.violations.map { it.scenarioId to it.kind }
        assertTrue(leaks.isNotEmpty() && leaks.all { it.second == InternalStateLeak })
        val worse = compareLiveSocialQaBaseline(clean, leaky, 1L)
        assertEquals(Regressed, worse.verdict)
        // The new risks are expected sorted by scenario id.
        assertEquals(leaks.sortedBy { it.first }, risks(worse.newRisks))
        assertEquals(LiveSocialQaThresholdDirection.Regressed, worse.thresholdChanges.single { it.metric == "internalLeakCount" }.direction)
        val better = compareLiveSocialQaBaseline(leaky, clean, 2L)
        assertEquals(Improved, better.verdict)
        assertEquals(risks(worse.newRisks), risks(better.fixedRisks))
    }

    @Test
    fun risksAreKeyedByScenarioAndKindAndARegressionOutranksImprovements() {
        // suite builds a seven-day report with no scenarios, coverage (1, 1, 1, offscreen), and
        // one violation with empty summaries per pair.
        fun suite(vararg violations: Pair<String, LiveSocialQaViolationKind>, offscreen: Int = 1) = LiveSocialQaSuiteReport(
            7, emptyList(), LiveSocialQaCoverage(1, 1, 1, offscreen),
            violations.map { LiveSocialQaViolation(scenarioId = it.first, kind = it.second, summaryZh = "", summaryEn = "") }
        )
        // b with RepairLag is in both reports, so its duplicate adds no new risk. a with
        // InternalStateLeak is new and a with Spam is fixed, and the one new risk makes the
        // verdict Regressed despite the fix.
        val mixed = compareLiveSocialQaBaseline(
            suite("a" to Spam, "b" to RepairLag),
            suite("b" to RepairLag, "b" to RepairLag, "a" to InternalStateLeak),
            0L
        )
        assertEquals(listOf("a" to InternalStateLeak), risks(mixed.newRisks))
        assertEquals(listOf("a" to Spam), risks(mixed.fixedRisks))
        assertEquals(Regressed, mixed.verdict)
        // For coverage more is better.
        assertEquals(Improved, compareLiveSocialQaBaseline(suite(offscreen = 1), suite(offscreen = 2), 0L).verdict)
        val lost = compareLiveSocialQaBaseline(suite(offscreen = 2), suite(offscreen = 1), 0L)
        assertEquals(Regressed, lost.verdict)
        // Dropping offscreen from 2 to 1 is the only threshold change, with a delta of -1.
        assertEquals(listOf("offscreenActionCount" to -1), lost.thresholdChanges.map { it.metric to it.delta })
    }
}
