/*
 * One chat message with a friend; isUser tells the sender side, and id and timestamp default per
 * instance.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

data class Message(
    val id: String = UUID.randomUUID().toString(),
    val friendId: String,
    val content: String,
    val isUser: Boolean,
    val timestamp: Long = System.currentTimeMillis(),
    val imageData: ByteArray? = null
)
