/*
 * Names the three places where a repair realization can appear.
 */
package cn.fenririx.confession.android.data

enum class RepairRealizationSurface {
    PrivateChat,
    GroupChat,
    MomentComment
}
