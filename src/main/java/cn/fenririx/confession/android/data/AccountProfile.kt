/*
 * Account record: the key and guest flag are required, and every other field defaults to null.
 */
package cn.fenririx.confession.android.data

data class AccountProfile(
    val accountKey: String,
    val email: String? = null,
    val nickname: String? = null,
    val createdAt: Long? = null,
    val lastSeenAt: Long? = null,
    val lastLoginAt: Long? = null,
    val isGuest: Boolean,
)
