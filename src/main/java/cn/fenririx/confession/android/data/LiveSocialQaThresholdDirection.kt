/*
 * Labels a threshold change as better or worse; there is no unchanged value.
 */
package cn.fenririx.confession.android.data

enum class LiveSocialQaThresholdDirection {
    Improved,
    Regressed
}
