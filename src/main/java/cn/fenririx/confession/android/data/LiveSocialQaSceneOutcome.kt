/*
 * Groups a scene's results into one immutable value: social state maps, episodes, coverage, two
 * counters and a debug timeline.
 */
package cn.fenririx.confession.android.data

/**
 * Unlike the seed, episodes here is a flat list rather than a map, and consumedCandidates is held
 * apart from candidates.
 */
internal data class LiveSocialQaSceneOutcome(
    val candidates: List<SocialWorldCandidate>,
    val relationAxes: Map<String, SocialRelationAxes>,
    val misunderstandings: Map<String, SocialWorldMisunderstanding>,
    val arcs: Map<String, SocialRelationshipArc>,
    val socialStyleProfiles: Map<String, SocialStyleProfile>,
    val episodes: List<RelationshipEpisode>,
    val coverage: LiveSocialQaCoverage,
    val internalLeakCount: Int,
    val reviewedSceneCount: Int,
    val debugTimeline: List<SocialDebugTimelineEntry>,
    val consumedCandidates: List<SocialWorldCandidate>
)
