package cn.fenririx.confession.android.data

/**
 * Equality depends on order, so swapping the first and second sides gives an unequal summary.
 */
data class SocialRelationSummary(
    val firstId: String,
    val secondId: String,
    val firstName: String,
    val secondName: String,
    val status: SocialRelationStatus,
    val evidence: List<String>,
)
