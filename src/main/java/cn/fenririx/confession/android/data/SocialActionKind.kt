/*
 * Enumerates the five kinds of social action a candidate can carry.
 */
package cn.fenririx.confession.android.data

enum class SocialActionKind {
    PrivateRepair,
    OffscreenFollowThrough,
    BoundaryRespect,
    UserCheckIn,
    MemoryRecall
}
