/*
 * A record of one private-belief exchange between an observer and a counterpart, linked to its
 * source perception and optionally to a candidate or episode. New records default to Pending, a
 * random UUID and the current time. Completion time and dialogue default to null.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

/**
 * As a data class, updates such as a status change go through copy(), which keeps id and
 * createdAtMillis unless they are passed.
 */
data class PrivateBeliefExchange(
    val id: String = UUID.randomUUID().toString(),
    val kind: PrivateBeliefExchangeKind,
    val observerId: String,
    val counterpartId: String,
    val pairKey: String,
    val sourcePerceptionId: String,
    val sourceCandidateId: String? = null,
    val sourceEpisodeId: String? = null,
    val status: PrivateBeliefExchangeStatus = PrivateBeliefExchangeStatus.Pending,
    val score: Int,
    val notBeforeMillis: Long,
    val expiresAtMillis: Long,
    val createdAtMillis: Long = System.currentTimeMillis(),
    val completedAtMillis: Long? = null,
    val summaryZh: String,
    val summaryEn: String,
    val promptCueZh: String = "",
    val promptCueEn: String = "",
    val dialogue: PrivateBeliefDialogue? = null,
)
