/*
 * Lists five outcome values a social action can be labeled with.
 */
package cn.fenririx.confession.android.data

enum class SocialActionOutcome {
    Delivered,
    Completed,
    Accepted,
    Ignored,
    Misunderstood
}
