/*
 * Pairs a style profile with a flag saying whether it was learned.
 */
package cn.fenririx.confession.android.data

data class SocialStylePlanningSignal(
    val profile: SocialStyleProfile,
    val isLearned: Boolean
)
