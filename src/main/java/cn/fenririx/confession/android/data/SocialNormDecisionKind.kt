/*
 * Lists the four outcomes a social norm decision can record.
 */
package cn.fenririx.confession.android.data

enum class SocialNormDecisionKind {
    Allowed,
    Softened,
    Delayed,
    Suppressed
}
