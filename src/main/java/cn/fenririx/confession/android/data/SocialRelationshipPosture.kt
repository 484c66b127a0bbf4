/*
 * Lists the five postures a relationship narrative can take.
 */
package cn.fenririx.confession.android.data

enum class SocialRelationshipPosture {
    Warming,
    Repairing,
    Strained,
    Playful,
    Stable,
}
