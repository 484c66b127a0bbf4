/*
 * Groups exchanges with perception records; episodes and boundaries default to empty, so callers
 * can omit both.
 */
package cn.fenririx.confession.android.data

data class PrivateBeliefExchangeDueResolutionResult(
    val exchanges: List<PrivateBeliefExchange>,
    val records: List<SocialPerceptionRecord>,
    val episodes: List<RelationshipEpisode> = emptyList(),
    val disclosureBoundaries: Map<String, TrustDisclosureBoundary> = emptyMap()
)
