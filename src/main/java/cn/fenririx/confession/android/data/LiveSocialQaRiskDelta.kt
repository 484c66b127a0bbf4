/*
 * Pairs a scenario's violation kind with a New or Fixed status and optional baseline and current
 * summaries.
 */
package cn.fenririx.confession.android.data

data class LiveSocialQaRiskDelta(
    val scenarioId: String,
    val kind: LiveSocialQaViolationKind,
    val status: LiveSocialQaRiskDeltaStatus,
    val baselineSummaryZh: String? = null,
    val baselineSummaryEn: String? = null,
    val currentSummaryZh: String? = null,
    val currentSummaryEn: String? = null
)
