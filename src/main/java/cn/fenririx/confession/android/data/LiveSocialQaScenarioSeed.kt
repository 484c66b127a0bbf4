/*
 * Bundles one scenario's starting social-world inputs into a single immutable value: friend and
 * chat lists, String-keyed state maps, and candidate lists.
 */
package cn.fenririx.confession.android.data

/**
 * lastCandidateAtMillis is nullable, so a seed can carry no earlier candidate time; data-class
 * copy() can derive variants.
 */
internal data class LiveSocialQaScenarioSeed(
    val id: String,
    val friends: List<Friend>,
    val groupChats: List<GroupChat>,
    val relationAxes: Map<String, SocialRelationAxes>,
    val episodes: Map<String, List<RelationshipEpisode>>,
    val candidates: List<SocialWorldCandidate>,
    val misunderstandings: Map<String, SocialWorldMisunderstanding>,
    val actionCandidates: List<SocialActionCandidate>,
    val narratives: Map<String, SocialRelationshipNarrative>,
    val arcs: Map<String, SocialRelationshipArc>,
    val cooldowns: Map<String, SocialMisunderstandingCooldown>,
    val socialStyleProfiles: Map<String, SocialStyleProfile>,
    val lastCandidateAtMillis: Long?
)
