/*
 * Lists the states a misunderstanding can hold.
 */
package cn.fenririx.confession.android.data

enum class SocialWorldMisunderstandingStatus {
    Active,
    Repairing,
    Resolved
}
