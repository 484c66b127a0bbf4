/*
 * Five phases a relationship arc can be in, declared from Warming through Stable.
 */
package cn.fenririx.confession.android.data

enum class SocialRelationshipArcPhase {
    Warming,
    Testing,
    Cooling,
    Repairing,
    Stable,
}
