/*
 * Holds the repair-debt record for one directed actor-to-target pair, with counters, attachment
 * styles, last events and timestamps.
 */
package cn.fenririx.confession.android.data

/**
 * updatedAtMillis defaults to the clock at construction, and copy() keeps the old value unless a
 * new one is passed.
 */
data class RepairDebtState(
    val actorId: String,
    val targetId: String,
    val pairKey: String,
    val debtScore: Int,
    val forgivenessReadiness: Int,
    val apologyFatigue: Int,
    val repeatedHarmCount: Int,
    val acceptedRepairCount: Int = 0,
    val failedRepairCount: Int = 0,
    val actorAttachmentStyle: AttachmentBoundaryStyle = AttachmentBoundaryStyle.Steady,
    val targetAttachmentStyle: AttachmentBoundaryStyle = AttachmentBoundaryStyle.Steady,
    val lastTrigger: RepairIntentionTrigger? = null,
    val lastOutcome: RepairRealizationOutcome? = null,
    val lastHarmAtMillis: Long? = null,
    val lastRepairAtMillis: Long? = null,
    val cooldownUntilMillis: Long? = null,
    val lastTrustRecoveryAtMillis: Long? = null,
    val trustRecoveryCount: Int = 0,
    val updatedAtMillis: Long = System.currentTimeMillis(),
    val summaryZh: String,
    val summaryEn: String,
    val promptCueZh: String = "",
    val promptCueEn: String = "",
) {
    /**
     * Order matters: actor "a" and target "b" give "a|b", while the reverse pair gives "b|a".
     */
    val storageKey: String
        get() = "$actorId|$targetId"

    companion object {
        /**
         * Builds the same key as storageKey from the two ids, without needing an instance.
         */
        fun storageKey(actorId: String, targetId: String): String {
            return "$actorId|$targetId"
        }
    }
}
