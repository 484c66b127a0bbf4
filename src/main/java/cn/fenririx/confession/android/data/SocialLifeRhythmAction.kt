/*
 * Four choices for a life rhythm step, from speaking now to staying silent.
 */
package cn.fenririx.confession.android.data

enum class SocialLifeRhythmAction {
    SpeakNow,
    PostMoment,
    DigestPrivately,
    StaySilent
}
