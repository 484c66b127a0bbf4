package cn.fenririx.confession.android.data

/**
 * imageData is a ByteArray, so generated equals and hashCode compare it by reference, not
 * contents.
 */
data class DirectMessageEntity(
    val id: String,
    val friendId: String,
    val content: String,
    val isUser: Boolean,
    val timestamp: Long,
    val imageData: ByteArray? = null
)
