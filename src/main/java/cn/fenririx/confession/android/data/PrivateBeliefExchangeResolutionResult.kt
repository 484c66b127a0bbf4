/*
 * Pairs one exchange with its perception records; the episode and boundary default to null, so
 * callers can leave them out.
 */
package cn.fenririx.confession.android.data

data class PrivateBeliefExchangeResolutionResult(
    val exchange: PrivateBeliefExchange,
    val records: List<SocialPerceptionRecord>,
    val episode: RelationshipEpisode? = null,
    val disclosureBoundary: TrustDisclosureBoundary? = null
)
