/*
 * Bundles a session token with the account profile and wallet snapshot.
 */
package cn.fenririx.confession.android.data

data class SessionSnapshot(
    val token: String,
    val profile: AccountProfile,
    val wallet: WalletSnapshot
)
