package cn.fenririx.confession.android.data

// 群聊数据类
data class GroupChat(
    val id: String = java.util.UUID.randomUUID().toString(),
    val name: String,                       // 群名称
    val memberIds: List<String>,            // 成员ID列表
    val isMuted: Boolean = false,           // 默认不屏蔽
    val createdAt: Long = System.currentTimeMillis(),
    val lastReadMessageAt: Long? = null    // 最后已读消息时间戳
)
