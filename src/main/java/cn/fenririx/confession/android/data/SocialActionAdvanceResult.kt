/*
 * Carries one advance step's output: candidate lists, norm decisions and debug timeline entries
 * together.
 */
package cn.fenririx.confession.android.data

data class SocialActionAdvanceResult(
    val actionCandidates: List<SocialActionCandidate>,
    val newActionCandidates: List<SocialActionCandidate>,
    val normDecisions: List<SocialNormDecision>,
    val timeline: List<SocialDebugTimelineEntry>
)
