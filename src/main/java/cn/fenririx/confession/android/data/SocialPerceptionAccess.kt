/*
 * Lists four kinds of perception access: direct, witnessed, overheard, inferred.
 */
package cn.fenririx.confession.android.data

enum class SocialPerceptionAccess {
    Direct,
    Witnessed,
    Overheard,
    Inferred
}
