/*
 * Four states a social belief can hold, open through faded.
 */
package cn.fenririx.confession.android.data

enum class SocialBeliefStatus {
    Open,
    Reinforced,
    Corrected,
    Faded
}
