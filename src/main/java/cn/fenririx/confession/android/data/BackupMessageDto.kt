/*
 * Message record without sender fields; timestamp and image data may be null.
 */
package cn.fenririx.confession.android.data

data class BackupMessageDto(
    val id: String,
    val content: String,
    val isUser: Boolean,
    val timestamp: Double? = null,
    val imageData: String? = null
)
