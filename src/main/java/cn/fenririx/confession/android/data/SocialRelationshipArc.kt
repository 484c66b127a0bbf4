/*
 * One pair's arc state: phase with Chinese and English goals, budget, repetition penalty, recent
 * candidate kinds and millisecond timestamps; the last-candidate time defaults to null.
 */
package cn.fenririx.confession.android.data

data class SocialRelationshipArc(
    val pairKey: String,
    val phase: SocialRelationshipArcPhase,
    val phaseGoalZh: String,
    val phaseGoalEn: String,
    val budgetRemaining: Int,
    val repetitionPenalty: Int,
    val recentCandidateKinds: List<SocialWorldCandidateKind>,
    val startedAtMillis: Long,
    val updatedAtMillis: Long,
    val nextEligibleAtMillis: Long,
    val lastCandidateAtMillis: Long? = null,
)
