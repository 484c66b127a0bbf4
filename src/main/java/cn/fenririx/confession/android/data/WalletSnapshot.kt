/*
 * Pairs a balance, held as a Long, with the account key it is read for.
 */
package cn.fenririx.confession.android.data

data class WalletSnapshot(
    val balance: Long,
    val accountKey: String,
)
