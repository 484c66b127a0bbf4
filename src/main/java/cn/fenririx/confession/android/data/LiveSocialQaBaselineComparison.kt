/*
 * Holds the result of comparing a live social QA run with a baseline: new and resolved risks,
 * threshold changes, a verdict and summaries in two languages.
 */
package cn.fenririx.confession.android.data

data class LiveSocialQaBaselineComparison(
    val baselineDaysSimulated: Int,
    val currentDaysSimulated: Int,
    val newRisks: List<LiveSocialQaRiskDelta>,
    val fixedRisks: List<LiveSocialQaRiskDelta>,
    val thresholdChanges: List<LiveSocialQaThresholdChange>,
    val verdict: LiveSocialQaComparisonVerdict,
    val summaryZh: String,
    val summaryEn: String,
    val generatedAtMillis: Long = System.currentTimeMillis()
)
