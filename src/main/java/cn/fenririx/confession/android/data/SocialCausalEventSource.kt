/*
 * Lists the seven sources a SocialCausalEvent can be tagged with.
 */
package cn.fenririx.confession.android.data

enum class SocialCausalEventSource {
    UserConversation,
    ActiveChat,
    LifeBeat,
    Diary,
    Moment,
    GroupChat,
    SocialWorld
}
