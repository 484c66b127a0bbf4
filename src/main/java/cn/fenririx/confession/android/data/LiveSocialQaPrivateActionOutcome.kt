package cn.fenririx.confession.android.data

internal data class LiveSocialQaPrivateActionOutcome(
    val actions: List<SocialActionCandidate>,
    val relationAxes: Map<String, SocialRelationAxes>,
    val misunderstandings: Map<String, SocialWorldMisunderstanding>,
    val episodes: List<RelationshipEpisode>,
    val realizedCount: Int
)
