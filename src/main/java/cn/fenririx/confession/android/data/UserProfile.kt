/*
 * Holds a nickname, optional avatar bytes and user id, each with a default.
 */
package cn.fenririx.confession.android.data

data class UserProfile(
    val nickname: String = "我",
    val avatar: ByteArray? = null,
    val userId: String = "android-local-self",
)
