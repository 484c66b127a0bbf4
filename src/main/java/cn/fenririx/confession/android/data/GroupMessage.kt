package cn.fenririx.confession.android.data

// 群聊消息数据类
data class GroupMessage(
    val id: String = java.util.UUID.randomUUID().toString(),
    val groupChatId: String,
    val content: String,
    val isUser: Boolean,
    val senderId: String? = null,       // 发送者ID
    val senderName: String,             // 发送者显示名称
    val timestamp: Long = System.currentTimeMillis(),
    val imageData: ByteArray? = null
)
