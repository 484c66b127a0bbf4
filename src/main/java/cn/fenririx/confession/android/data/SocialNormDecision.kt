/*
 * Holds one social norm decision, optionally tied to a pair key, actor, target, candidate kind or
 * action kind.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

/**
 * Each new instance gets a random UUID id and the current clock time unless the caller supplies
 * them.
 */
data class SocialNormDecision(
    val id: String = UUID.randomUUID().toString(),
    val decision: SocialNormDecisionKind,
    val scope: SocialNormScope,
    val pairKey: String? = null,
    val actorId: String? = null,
    val targetId: String? = null,
    val candidateKind: SocialWorldCandidateKind? = null,
    val actionKind: SocialActionKind? = null,
    val reasonZh: String,
    val reasonEn: String,
    val createdAtMillis: Long = System.currentTimeMillis()
)
