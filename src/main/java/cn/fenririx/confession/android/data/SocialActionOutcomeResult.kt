/*
 * Groups action candidates, relationship episodes, relation axes, string-keyed misunderstandings
 * and a debug timeline into one immutable value.
 */
package cn.fenririx.confession.android.data

data class SocialActionOutcomeResult(
    val actionCandidates: List<SocialActionCandidate>,
    val relationshipEpisodes: List<RelationshipEpisode>,
    val axes: SocialRelationAxes,
    val misunderstandings: Map<String, SocialWorldMisunderstanding>,
    val debugTimeline: List<SocialDebugTimelineEntry>
)
