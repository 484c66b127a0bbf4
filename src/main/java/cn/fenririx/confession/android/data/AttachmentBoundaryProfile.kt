package cn.fenririx.confession.android.data

/**
 * Each instance holds the tuning values for one style.
 */
internal data class AttachmentBoundaryProfile(
    val style: AttachmentBoundaryStyle,
    val harmDebtAdjustment: Int,
    val fatigueAdjustment: Int,
    val readinessLossAdjustment: Int,
    val acceptedRepairAdjustment: Int,
    val recoveryDelayMultiplier: Double,
    val recoveryEvidenceCooldownMultiplier: Double,
    val supportRecoveryAdjustment: Int,
    val agreementRecoveryAdjustment: Int,
    val requiresActionProof: Boolean,
    val promptCueZh: String,
    val promptCueEn: String
)
