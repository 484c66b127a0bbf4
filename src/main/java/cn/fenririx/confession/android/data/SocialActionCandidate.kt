/*
 * Describes one proposed social action from an actor toward a target, scored and valid from
 * notBeforeMillis until expiresAtMillis, with paired Zh and En summary and cue text.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

/**
 * Unless the caller passes them, each instance gets a fresh random UUID id and the current
 * wall-clock creation time.
 */
data class SocialActionCandidate(
    val id: String = UUID.randomUUID().toString(),
    val kind: SocialActionKind,
    val surface: SocialActionSurface,
    val pairKey: String,
    val actorId: String,
    val targetId: String,
    val sourceMisunderstandingKey: String? = null,
    val sourceCandidateId: String? = null,
    val triggerEpisodeIds: List<String> = emptyList(),
    val score: Int,
    val notBeforeMillis: Long,
    val expiresAtMillis: Long,
    val createdAtMillis: Long = System.currentTimeMillis(),
    val consumedAtMillis: Long? = null,
    val summaryZh: String,
    val summaryEn: String,
    val promptCueZh: String,
    val promptCueEn: String
)
