/*
 * Bundles one advance step's outcome into one immutable value: complete and new candidate lists,
 * string-keyed maps of misunderstandings, arcs and user states, plus decisions, a debug timeline
 * and timestamps.
 */
package cn.fenririx.confession.android.data

/**
 * Callers must pass candidates, newCandidates, misunderstandings and both timestamps; every other
 * field defaults to an empty collection or null, and lastCandidateAtMillis may itself be null.
 */
data class SocialWorldAdvanceResult(
    val candidates: List<SocialWorldCandidate>,
    val newCandidates: List<SocialWorldCandidate>,
    val actionCandidates: List<SocialActionCandidate> = emptyList(),
    val newActionCandidates: List<SocialActionCandidate> = emptyList(),
    val misunderstandings: Map<String, SocialWorldMisunderstanding>,
    val relationshipArcs: Map<String, SocialRelationshipArc> = emptyMap(),
    val normDecisions: List<SocialNormDecision> = emptyList(),
    val debugTimeline: List<SocialDebugTimelineEntry> = emptyList(),
    val userRelationshipStates: Map<String, UserAIRelationshipState> = emptyMap(),
    val simulationEvaluation: SocialSimulationEvaluation? = null,
    val lastCandidateAtMillis: Long?,
    val lastTickAtMillis: Long
)
