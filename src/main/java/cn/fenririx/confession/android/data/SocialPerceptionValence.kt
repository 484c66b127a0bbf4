/*
 * Four fixed tones that a perception record can carry.
 */
package cn.fenririx.confession.android.data

enum class SocialPerceptionValence {
    Supportive,
    Tense,
    Playful,
    Ambiguous
}
