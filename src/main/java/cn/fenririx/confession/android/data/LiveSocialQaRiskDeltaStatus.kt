/*
 * The two statuses a risk delta can carry: New or Fixed.
 */
package cn.fenririx.confession.android.data

enum class LiveSocialQaRiskDeltaStatus {
    New,
    Fixed
}
