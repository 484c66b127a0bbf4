/*
 * Group message record: sender name is required, but sender id, timestamp and image data may be
 * null.
 */
package cn.fenririx.confession.android.data

data class BackupGroupMessageDto(
    val id: String,
    val content: String,
    val isUser: Boolean,
    val senderId: String? = null,
    val senderName: String,
    val timestamp: Double? = null,
    val imageData: String? = null
)
