/*
 * The seven action kinds an AgentActionDecision can name.
 */
package cn.fenririx.confession.android.data

enum class AgentActionKind {
    PrivateChat,
    MomentPost,
    GroupChat,
    DiaryOnly,
    DigestPrivately,
    StaySilent,
    OffscreenFollowThrough,
}
