package cn.fenririx.confession.android.data

/**
 * 群聊消息实体
 */
data class GroupMessageEntity(
    val id: String,
    val groupChatId: String,
    val content: String,
    val isUser: Boolean,
    val senderId: String? = null,
    val senderName: String,
    val timestamp: Long,
    val imageData: ByteArray? = null
)
