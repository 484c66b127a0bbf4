/*
 * Emotion values held as plain Ints with fixed defaults; no range is enforced here.
 */
package cn.fenririx.confession.android.data

data class AffectState(
    val valence: Int = 50,
    val arousal: Int = 40,
    val dominance: Int = 50,
    val anger: Int = 10,
    val gratitude: Int = 25,
    val shame: Int = 12,
    val interest: Int = 45,
    val loneliness: Int = 30,
)
