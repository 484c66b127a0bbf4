package cn.fenririx.confession.android.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 群聊消息实体
 */
@Entity(tableName = "group_messages")
data class GroupMessageEntity(
    @PrimaryKey @ColumnInfo(name = "messageId") val id: String,
    @ColumnInfo(name = "groupId") val groupChatId: String,
    val content: String,
    val isUser: Boolean,
    val senderId: String? = null,
    val senderName: String,
    val timestamp: Long,
    val imageData: ByteArray? = null
)
