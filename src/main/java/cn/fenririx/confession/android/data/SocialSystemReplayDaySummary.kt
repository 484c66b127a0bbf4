/*
 * Immutable record of one replay day, holding its index, its start time in epoch-style
 * milliseconds and five counts.
 */
package cn.fenririx.confession.android.data

data class SocialSystemReplayDaySummary(
    val dayIndex: Int,
    val startAtMillis: Long,
    val createdCandidateCount: Int,
    val realizedActionCount: Int,
    val suppressedDecisionCount: Int,
    val pendingCandidateCount: Int,
    val unresolvedMisunderstandingCount: Int,
)
