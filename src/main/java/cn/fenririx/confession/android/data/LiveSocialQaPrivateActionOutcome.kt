package cn.fenririx.confession.android.data

/**
 * Internal, so only this module can use it.
 */
internal data class LiveSocialQaPrivateActionOutcome(
    val actions: List<SocialActionCandidate>,
    val relationAxes: Map<String, SocialRelationAxes>,
    val misunderstandings: Map<String, SocialWorldMisunderstanding>,
    val episodes: List<RelationshipEpisode>,
    val realizedCount: Int
)
