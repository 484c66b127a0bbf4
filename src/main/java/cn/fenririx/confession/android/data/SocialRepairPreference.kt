/*
 * Enumerates four preferred approaches to repairing a social relationship.
 */
package cn.fenririx.confession.android.data

enum class SocialRepairPreference {
    ClearWords,
    GiveSpace,
    ActionProof,
    SteadyPace,
}
