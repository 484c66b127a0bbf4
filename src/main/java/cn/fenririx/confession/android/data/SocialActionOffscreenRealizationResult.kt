/*
 * Bundles action candidates, relationship episodes, string-keyed relation axes and
 * misunderstandings, and debug timeline entries into one result value.
 */
package cn.fenririx.confession.android.data

data class SocialActionOffscreenRealizationResult(
    val actionCandidates: List<SocialActionCandidate>,
    val relationshipEpisodes: List<RelationshipEpisode>,
    val relationAxes: Map<String, SocialRelationAxes>,
    val misunderstandings: Map<String, SocialWorldMisunderstanding>,
    val debugTimeline: List<SocialDebugTimelineEntry>
)
