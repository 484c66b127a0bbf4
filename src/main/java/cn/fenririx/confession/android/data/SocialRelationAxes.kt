/*
 * Six integer relation scores, each starting at its listed default when omitted.
 */
package cn.fenririx.confession.android.data

data class SocialRelationAxes(
    val familiarity: Int = 42,
    val warmth: Int = 46,
    val trust: Int = 44,
    val tension: Int = 24,
    val rivalry: Int = 18,
    val attraction: Int = 16
)
