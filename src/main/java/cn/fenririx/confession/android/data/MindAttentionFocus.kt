/*
 * The things a mind can be attending to, from idle to talking with the user.
 */
package cn.fenririx.confession.android.data

enum class MindAttentionFocus { Idle, UserConversation, LifeBeat, RelationshipEpisode, SelfReflection }
