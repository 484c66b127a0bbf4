/*
 * Lists where a scene appears: a group chat or a moment.
 */
package cn.fenririx.confession.android.data

enum class SocialWorldSurface {
    GroupChat,
    Moment
}
