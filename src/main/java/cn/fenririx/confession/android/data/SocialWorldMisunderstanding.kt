/*
 * Records one misunderstanding between an actor and a target, with an optional witness, a status
 * and timestamps for opening, updates, repair prompt and resolution.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

data class SocialWorldMisunderstanding(
    val id: String = UUID.randomUUID().toString(),
    val pairKey: String,
    val actorId: String,
    val targetId: String,
    val witnessId: String? = null,
    val reason: String,
    val status: SocialWorldMisunderstandingStatus = SocialWorldMisunderstandingStatus.Active,
    val openedAtMillis: Long = System.currentTimeMillis(),
    val lastUpdatedAtMillis: Long = System.currentTimeMillis(),
    val repairPromptedAtMillis: Long? = null,
    val resolvedAtMillis: Long? = null
) {
    /**
     * Two records with the same pairKey and reason share this key even when their random ids
     * differ.
     */
    val key: String
        get() = "$pairKey|$reason"
}
