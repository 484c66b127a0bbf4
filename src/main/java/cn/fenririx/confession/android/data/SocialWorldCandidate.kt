/*
 * Holds one candidate social event from an actor toward a target as a data class, with its kind,
 * surface, score, time window, and Chinese and English summaries.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

/**
 * Defaults give each instance a fresh random UUID as its id and the current wall-clock time as
 * createdAtMillis, and consumedAtMillis starts as null.
 */
data class SocialWorldCandidate(
    val id: String = UUID.randomUUID().toString(),
    val kind: SocialWorldCandidateKind,
    val surface: SocialWorldSurface,
    val pairKey: String,
    val actorId: String,
    val targetId: String,
    val witnessId: String? = null,
    val groupChatId: String? = null,
    val relatedPairKeys: List<String> = emptyList(),
    val triggerEpisodeIds: List<String> = emptyList(),
    val sharedMemoryVisibility: RelationshipVisibility,
    val misunderstandingKey: String? = null,
    val score: Int,
    val notBeforeMillis: Long,
    val expiresAtMillis: Long,
    val createdAtMillis: Long = System.currentTimeMillis(),
    val consumedAtMillis: Long? = null,
    val summaryZh: String,
    val summaryEn: String,
    val planningPosture: SocialRelationshipPosture? = null,
    val relationshipNarrativeSummaryZh: String? = null,
    val relationshipNarrativeSummaryEn: String? = null
)
