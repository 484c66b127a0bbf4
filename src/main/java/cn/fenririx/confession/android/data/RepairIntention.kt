/*
 * Immutable record of one actor's planned repair toward a target. It holds the trigger, status,
 * strategy, urgency and hesitation values, a notBefore-to-expiry window, and Chinese and English
 * summaries and prompt cues. Its id defaults to a fresh random UUID, and updatedAtMillis defaults
 * to createdAtMillis.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

data class RepairIntention(
    val id: String = UUID.randomUUID().toString(),
    val actorId: String,
    val targetId: String,
    val pairKey: String,
    val trigger: RepairIntentionTrigger,
    val status: RepairIntentionStatus,
    val strategy: RepairIntentionStrategy,
    val urgency: Int,
    val hesitation: Int,
    val sourceEpisodeId: String? = null,
    val sourceCandidateId: String? = null,
    val notBeforeMillis: Long,
    val expiresAtMillis: Long,
    val createdAtMillis: Long = System.currentTimeMillis(),
    val updatedAtMillis: Long = createdAtMillis,
    val summaryZh: String,
    val summaryEn: String,
    val promptCueZh: String = "",
    val promptCueEn: String = "",
) {
    /**
     * Joins actor, target and trigger name, for example "a|b|OverDisclosure"; status, strategy and
     * pairKey play no part in it.
     */
    val mergeKey: String
        get() = "$actorId|$targetId|${trigger.name}"
}
