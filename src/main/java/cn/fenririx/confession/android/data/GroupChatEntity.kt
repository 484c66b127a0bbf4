package cn.fenririx.confession.android.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

// 群聊实体
@Entity(tableName = "group_chats")
data class GroupChatEntity(
    @PrimaryKey @ColumnInfo(name = "groupId") val id: String,
    val name: String,
    val memberIdsJson: String,          // 成员ID列表的JSON格式
    val isMuted: Boolean,
    @ColumnInfo(name = "timestamp") val createdAt: Long,
    val lastReadMessageAt: Long? = null
)
