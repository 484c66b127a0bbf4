/*
 * Holds self-reflection text and an uncertainty score. By default both texts are empty,
 * uncertainty is 40 and lastReflectedAt is null.
 */
package cn.fenririx.confession.android.data

data class SelfNarrativeState(
    val recentSelfUnderstanding: String = "",
    val relationshipPosture: String = "",
    val uncertainty: Int = 40,
    val lastReflectedAt: Long? = null
)
