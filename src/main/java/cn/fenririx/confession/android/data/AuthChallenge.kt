/*
 * Describes an issued auth challenge for an email address, with its expiry and resend delay.
 */
package cn.fenririx.confession.android.data

data class AuthChallenge(
    val challengeId: String,
    val email: String,
    val expiresAt: Long,
    val resendAfterSeconds: Int
)
