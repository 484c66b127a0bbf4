/*
 * Immutable record of one observer's perception of a pair, kept under observerId and pairKey, with
 * optional links to a source episode and candidate, an optional expiry time and two summary
 * strings.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

/**
 * Any omitted argument takes a default: a new random UUID as the id, the current time in
 * milliseconds, Open as the belief status and zero revisions.
 */
data class SocialPerceptionRecord(
    val id: String = UUID.randomUUID().toString(),
    val observerId: String,
    val pairKey: String,
    val access: SocialPerceptionAccess,
    val valence: SocialPerceptionValence,
    val confidence: Int,
    val concern: Int,
    val misreadRisk: Int,
    val sourceEpisodeId: String? = null,
    val sourceCandidateId: String? = null,
    val summaryZh: String,
    val summaryEn: String,
    val observedAtMillis: Long = System.currentTimeMillis(),
    val expiresAtMillis: Long? = null,
    val beliefStatus: SocialBeliefStatus? = SocialBeliefStatus.Open,
    val beliefRevisionCount: Int? = 0,
    val lastReconciledAtMillis: Long? = null,
    val reconciliationSummaryZh: String? = null,
    val reconciliationSummaryEn: String? = null
)
