/*
 * Maps a direct message to a row of the Room table direct_messages.
 */
package cn.fenririx.confession.android.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id is the primary key and is stored in the messageId column; imageData is null unless bytes
 * are given.
 */
@Entity(tableName = "direct_messages")
data class DirectMessageEntity(
    @PrimaryKey @ColumnInfo(name = "messageId") val id: String,
    val friendId: String,
    val content: String,
    val isUser: Boolean,
    val timestamp: Long,
    val imageData: ByteArray? = null
)
