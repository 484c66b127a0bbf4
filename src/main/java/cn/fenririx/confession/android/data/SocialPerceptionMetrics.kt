package cn.fenririx.confession.android.data

/**
 * An internal top-level class, visible only within this module.
 */
internal data class SocialPerceptionMetrics(
    val confidence: Int,
    val concern: Int,
    val misreadRisk: Int
)
