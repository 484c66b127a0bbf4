/*
 * Tests the cadence and leak rules of socialNormEvaluateCandidate and the arc updates of
 * advanceRelationshipArcs, using fixed millisecond times. candidate builds a group-chat candidate
 * from a to b, by default a Misunderstanding created at now that expires a day later. decide
 * evaluates one candidate against earlier candidates and earlier decisions at a chosen time. The
 * window checks probe the edge at exactly bound and at one millisecond past it. The arc test feeds
 * each advanced arc map back in over several six-hour ticks.
 */
package cn.fenririx.confession.android.data

import cn.fenririx.confession.android.data.SocialNormDecisionKind.Allowed
import cn.fenririx.confession.android.data.SocialNormDecisionKind.Suppressed
import cn.fenririx.confession.android.data.SocialWorldCandidateKind.Misunderstanding
import cn.fenririx.confession.android.data.SocialWorldCandidateKind.RepairAttempt
import cn.fenririx.confession.android.data.SocialWorldCandidateKind.SharedMemory
import org.junit.Assert.assertEquals
import org.junit.Test

class SocialNormCadenceTest {
    private val hour = 3_600_000L
    /**
     * now is hour 1000, or 3,600,000,000 ms, so now minus bound is still hour 952.
     */
    private val now = 1_000 * hour
    private val bound = 48 * hour

    private fun candidate(
        kind: SocialWorldCandidateKind = Misunderstanding,
        pairKey: String = "a|b",
        createdAt: Long = now,
        summaryEn: String = "Ava and Bo misread a joke.",
        summaryZh: String = "Ava 和 Bo 误读了一个玩笑。"
    ) = SocialWorldCandidate(
        kind = kind, surface = SocialWorldSurface.GroupChat, pairKey = pairKey, actorId = "a", targetId = "b",
        sharedMemoryVisibility = RelationshipVisibility.GroupRoom, score = 50, notBeforeMillis = createdAt,
        expiresAtMillis = createdAt + 24 * hour, createdAtMillis = createdAt, summaryZh = summaryZh, summaryEn = summaryEn
    )

    private fun decide(
        existing: List<SocialWorldCandidate> = emptyList(),
        previous: List<SocialNormDecision> = emptyList(),
        candidate: SocialWorldCandidate = candidate(),
        at: Long = now
    ) = socialNormEvaluateCandidate(candidate, existing, previous, at)

    @Test
    fun aRepeatedMisunderstandingIsSuppressedUpToAndIncludingFortyEightHours() {
        assertEquals(Allowed, decide().decision)
        // A same-pair misunderstanding created exactly 48 hours earlier still suppresses, and one
        // millisecond older no longer does.
        assertEquals(Suppressed, decide(listOf(candidate(createdAt = now - bound))).decision)
        assertEquals(Allowed, decide(listOf(candidate(createdAt = now - bound - 1))).decision)
        // Only the same pair and kind count.
        assertEquals(Allowed, decide(listOf(candidate(pairKey = "a|c"), candidate(kind = SharedMemory))).decision)
        // Other kinds have no cadence rule.
        assertEquals(Allowed, decide(listOf(candidate(kind = SharedMemory)), candidate = candidate(kind = SharedMemory)).decision)
    }

    @Test
    fun aSuppressionKeepsThePairBlockedForItsOwnFortyEightHours() {
        val suppression = decide(listOf(candidate()))
        assertEquals(Suppressed, suppression.decision)
        // The suppression made at now blocks the pair through now + bound inclusive and lifts one
        // millisecond later, here with no earlier candidates given.
        assertEquals(Suppressed, decide(previous = listOf(suppression), at = now + bound).decision)
        assertEquals(Allowed, decide(previous = listOf(suppression), at = now + bound + 1).decision)
        // A previous Allowed decision blocks nothing, even one millisecond later.
        assertEquals(Allowed, decide(previous = listOf(decide()), at = now + 1).decision)
    }

    @Test
    fun aSummaryLeakingInternalStateIsSuppressedWhateverTheKind() {
        // Both summaries are suppressed with no earlier candidates at all, one for its English
        // text and one for its Chinese text.
        assertEquals(Suppressed, decide(candidate = candidate(kind = SharedMemory, summaryEn = "Their Relationship Axis moved.")).decision)
        assertEquals(Suppressed, decide(candidate = candidate(kind = RepairAttempt, summaryZh = "内部状态显示他们和好了。")).decision)
    }

    @Test
    fun arcsAdvancedInSixHourTicksStillRefillDecayAndStopCountingAsRecent() {
        fun narrative(posture: SocialRelationshipPosture) = SocialRelationshipNarrative("a|b", posture, "", "", emptyList(), 0, 0, 0, now)
        // Each arc starts with no budget, a repetition penalty of 25, and its updated and eligible
        // times at now.
        fun arc(phase: SocialRelationshipArcPhase) = SocialRelationshipArc(
            pairKey = "a|b", phase = phase, phaseGoalZh = "目标", phaseGoalEn = "Goal", budgetRemaining = 0, repetitionPenalty = 25,
            recentCandidateKinds = emptyList(), startedAtMillis = now, updatedAtMillis = now, nextEligibleAtMillis = now
        )
        // The fold calls advanceRelationshipArcs once per tick, at now plus six hours times the
        // tick number, so four ticks end at now + 24 hours.
        fun tick(arc: SocialRelationshipArc, posture: SocialRelationshipPosture, ticks: Int) = (1..ticks).fold(mapOf("a|b" to arc)) { arcs, tick ->
            advanceRelationshipArcs(arcs, mapOf("a|b" to narrative(posture)), emptyMap(), now + tick * 6 * hour)
        }.getValue("a|b")
        val warming = tick(arc(SocialRelationshipArcPhase.Warming), SocialRelationshipPosture.Warming, 4)
        // Over those four Warming ticks the budget rises from 0 to 2 and the penalty falls from 25
        // to 15.
        assertEquals(2, warming.budgetRemaining)
        assertEquals(15, warming.repetitionPenalty)
        // A Cooling proposal holds off a Repairing arc only while it was updated within six hours.
        assertEquals(SocialRelationshipArcPhase.Cooling, tick(arc(SocialRelationshipArcPhase.Repairing), SocialRelationshipPosture.Strained, 2).phase)
    }
}
