package cn.fenririx.confession.android.data

/**
 * Without an explicit createdAt, each construction takes the current clock time.
 */
data class FriendGroupEntity(
    val name: String,
    val createdAt: Long = System.currentTimeMillis()
)
