/*
 * Immutable result of a simulated social-system run: event counts, pressure and risk scores, a
 * recommended cadence profile (Balanced by default), parallel Chinese and English recommendations,
 * and per-day summaries.
 */
package cn.fenririx.confession.android.data

/**
 * generatedAtMillis defaults to wall-clock time at construction, so copy() keeps the original
 * timestamp, and two otherwise identical reports are unequal when built at different moments.
 */
data class SocialSystemTuningReport(
    val daysSimulated: Int,
    val tickCount: Int,
    val createdCandidateCount: Int,
    val realizedActionCount: Int,
    val suppressedDecisionCount: Int,
    val unresolvedMisunderstandingCount: Int,
    val pendingCandidateCount: Int,
    val spamPressure: Int,
    val repetitionPressure: Int,
    val repairLagRisk: Int,
    val stabilityScore: Int,
    val recommendedTuningProfile: SocialCadenceTuningProfile = SocialCadenceTuningProfile.Balanced,
    val recommendationsZh: List<String>,
    val recommendationsEn: List<String>,
    val daySummaries: List<SocialSystemReplayDaySummary>,
    val generatedAtMillis: Long = System.currentTimeMillis()
)
