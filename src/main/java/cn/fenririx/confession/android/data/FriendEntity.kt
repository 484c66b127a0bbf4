/*
 * Defines the Room row for the friends table, one per friend, keyed by the id string stored in
 * column friendId; nullable fields default to null when omitted.
 */
package cn.fenririx.confession.android.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Two properties map to differently named columns (id to friendId, createdAt to timestamp), so raw
 * SQL queries must use the column names, and changing either annotation changes the stored schema.
 */
@Entity(tableName = "friends")
data class FriendEntity(
    @PrimaryKey @ColumnInfo(name = "friendId") val id: String,
    val name: String,
    val avatar: ByteArray? = null,
    val gender: String,
    val profession: String,
    val personality: String,
    val relationship: String,
    val prototype: String? = null,
    val customPrompt: String? = null,
    val voiceIdentifier: String? = null,
    val initialIntimacy: Int,
    val groupName: String? = null,
    val isPinned: Boolean,
    val isMuted: Boolean,
    @ColumnInfo(name = "timestamp") val createdAt: Long,
    val dynamicPersonality: String? = null,
    val dynamicCustomPrompt: String? = null,
    val dynamicStoryline: String? = null,
    val lastPersonalityUpdate: Long? = null,
    val personaProfileJson: String? = null,
    val cloneProfileJson: String? = null,
    val sourceType: String? = null,
    val chatBackground: ByteArray? = null,
    val lastReadMessageAt: Long? = null  // 最后已读消息的时间戳
)
