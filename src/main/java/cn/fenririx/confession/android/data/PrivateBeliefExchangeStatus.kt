/*
 * Three exchange states; declaration order fixes their ordinal values and natural ordering.
 */
package cn.fenririx.confession.android.data

enum class PrivateBeliefExchangeStatus {
    Pending,
    Completed,
    Expired
}
