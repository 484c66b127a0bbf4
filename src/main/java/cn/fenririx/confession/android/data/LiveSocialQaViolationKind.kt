/*
 * The five categories a QA violation can fall under.
 */
package cn.fenririx.confession.android.data

enum class LiveSocialQaViolationKind {
    Spam,
    RepeatedBeat,
    InternalStateLeak,
    RepairLag,
    MissingSurfaceCoverage
}
