/*
 * Immutable record linking one misunderstanding to an actor, a target, the target's style signal,
 * a placement and an integer score.
 */
package cn.fenririx.confession.android.data

internal data class SocialWorldRepairPlanningCandidate(
    val misunderstanding: SocialWorldMisunderstanding,
    val actor: Friend,
    val target: Friend,
    val targetSignal: SocialStylePlanningSignal,
    val placement: SocialWorldPlacement,
    val score: Int
)
