/*
 * Names the three surfaces where a social action can occur.
 */
package cn.fenririx.confession.android.data

enum class SocialActionSurface {
    PrivateChat,
    Offscreen,
    UserVisible
}
