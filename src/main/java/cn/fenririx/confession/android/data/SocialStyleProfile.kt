/*
 * Immutable per-friend style record with two style values, five integer need levels, an evidence
 * count, an update time and paired summary and prompt texts.
 */
package cn.fenririx.confession.android.data

/**
 * Unless given, evidenceCount starts at 0 and updatedAtMillis takes the construction time.
 */
data class SocialStyleProfile(
    val friendId: String,
    val attachmentStyle: AttachmentBoundaryStyle,
    val repairPreference: SocialRepairPreference,
    val publicPressureTolerance: Int,
    val spaceNeed: Int,
    val actionProofNeed: Int,
    val verbalClarityNeed: Int,
    val pacingNeed: Int,
    val evidenceCount: Int = 0,
    val updatedAtMillis: Long = System.currentTimeMillis(),
    val summaryZh: String,
    val summaryEn: String,
    val promptCueZh: String,
    val promptCueEn: String
)
