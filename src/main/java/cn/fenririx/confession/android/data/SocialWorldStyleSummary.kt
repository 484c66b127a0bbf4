package cn.fenririx.confession.android.data

/**
 * Internal, so only this module can use it.
 */
internal data class SocialWorldStyleSummary(
    val summaryZh: String,
    val summaryEn: String,
    val narrativeZh: String,
    val narrativeEn: String
)
