/*
 * Records one pair's posture, Chinese and English summaries, source fragments, interaction tallies
 * and last update time in milliseconds.
 */
package cn.fenririx.confession.android.data

data class SocialRelationshipNarrative(
    val pairKey: String,
    val posture: SocialRelationshipPosture,
    val summaryZh: String,
    val summaryEn: String,
    val sourceFragmentIds: List<String>,
    val supportCount: Int,
    val frictionCount: Int,
    val repairCount: Int,
    val lastUpdatedAtMillis: Long,
)
