package cn.fenririx.confession.android.data

/**
 * Private, so only code in this file can use it.
 */
private data class SocialWorldStyleSummary(
    val summaryZh: String,
    val summaryEn: String,
    val narrativeZh: String,
    val narrativeEn: String
)
