/*
 * Pairs a chosen social rhythm action with the reason it was chosen.
 */
package cn.fenririx.confession.android.data

data class SocialLifeRhythmDecision(
    val action: SocialLifeRhythmAction,
    val reason: String,
)
