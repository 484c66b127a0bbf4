/*
 * Pairs a metric's baseline and current values with a stored delta, a direction and summaries in
 * two languages.
 */
package cn.fenririx.confession.android.data

data class LiveSocialQaThresholdChange(
    val metric: String,
    val baselineValue: Int,
    val currentValue: Int,
    val delta: Int,
    val direction: LiveSocialQaThresholdDirection,
    val summaryZh: String,
    val summaryEn: String
)
