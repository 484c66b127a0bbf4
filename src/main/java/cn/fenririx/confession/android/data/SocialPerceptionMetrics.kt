package cn.fenririx.confession.android.data

/**
 * A private top-level class, visible only to code in this file.
 */
private data class SocialPerceptionMetrics(
    val confidence: Int,
    val concern: Int,
    val misreadRisk: Int
)
