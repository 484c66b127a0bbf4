/*
 * Kinds of step a SocialDebugTimelineEntry records in its kind field; nine constants.
 */
package cn.fenririx.confession.android.data

enum class SocialDebugTimelineKind {
    CandidateCreated,
    ActionCandidateCreated,
    ActionRealized,
    NormDecision,
    MemoryRetrieved,
    UserRelationshipUpdated,
    PersonalityDrift,
    SimulationEvaluated,
    SceneRejected
}
