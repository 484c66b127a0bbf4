/*
 * Overall outcome of a baseline comparison: unchanged, improved or regressed.
 */
package cn.fenririx.confession.android.data

enum class LiveSocialQaComparisonVerdict {
    Unchanged,
    Improved,
    Regressed
}
