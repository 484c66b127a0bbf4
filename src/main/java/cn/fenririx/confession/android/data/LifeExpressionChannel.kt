/*
 * Outlets a life beat can be expressed through, including diary only.
 */
package cn.fenririx.confession.android.data

enum class LifeExpressionChannel {
    PrivateChat,
    Moment,
    GroupChat,
    DiaryOnly
}
