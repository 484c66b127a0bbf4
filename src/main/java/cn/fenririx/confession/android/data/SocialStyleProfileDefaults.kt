/*
 * Pairs a SocialRepairPreference with five integer tolerance and need levels, plus Zh and En
 * variants of summary and prompt-cue text.
 */
package cn.fenririx.confession.android.data

internal data class SocialStyleProfileDefaults(
    val preference: SocialRepairPreference,
    val publicPressureTolerance: Int,
    val spaceNeed: Int,
    val actionProofNeed: Int,
    val verbalClarityNeed: Int,
    val pacingNeed: Int,
    val summaryZh: String,
    val summaryEn: String,
    val promptCueZh: String,
    val promptCueEn: String,
)
