/*
 * Holds mutable per-day counters that all start at zero and use the same count fields as
 * SocialSystemReplayDaySummary.
 */
package cn.fenririx.confession.android.data

internal data class SocialSystemReplayDayAccumulator(
    var createdCandidateCount: Int = 0,
    var realizedActionCount: Int = 0,
    var suppressedDecisionCount: Int = 0,
    var pendingCandidateCount: Int = 0,
    var unresolvedMisunderstandingCount: Int = 0,
)
