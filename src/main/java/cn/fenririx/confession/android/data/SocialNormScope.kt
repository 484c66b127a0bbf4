/*
 * Lists the three scopes a social norm decision can cover.
 */
package cn.fenririx.confession.android.data

enum class SocialNormScope {
    Global,
    Pair,
    Actor
}
