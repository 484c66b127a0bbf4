package cn.fenririx.confession.android.data

// 群聊实体
data class GroupChatEntity(
    val id: String,
    val name: String,
    val memberIdsJson: String,          // 成员ID列表的JSON格式
    val isMuted: Boolean,
    val createdAt: Long,
    val lastReadMessageAt: Long? = null
)
