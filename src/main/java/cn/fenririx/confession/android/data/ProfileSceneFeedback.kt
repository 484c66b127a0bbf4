/*
 * Bundles one scene judgement: its kind, score, event type, flags and two summaries.
 */
package cn.fenririx.confession.android.data

data class ProfileSceneFeedback(
    val kind: ProfileSceneFeedbackKind,
    val targetStyle: AttachmentBoundaryStyle,
    val score: Int,
    val effectiveEventType: SocialGraphEventType,
    val shouldRewardRepair: Boolean,
    val shouldIncreaseDebt: Boolean,
    val summaryZh: String,
    val summaryEn: String,
) {
    /**
     * The score is coerced to 0..100, so 130 reads as 100 and -5 reads as 0.
     */
    val clampedScore: Int
        get() = score.coerceIn(0, 100)
}
