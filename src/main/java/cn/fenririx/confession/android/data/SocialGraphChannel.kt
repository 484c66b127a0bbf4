/*
 * Three channels of the social graph: private chat, group chat and moment.
 */
package cn.fenririx.confession.android.data

enum class SocialGraphChannel {
    PrivateChat,
    GroupChat,
    Moment
}
