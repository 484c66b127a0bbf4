/*
 * Holds one backed-up comment keyed to a moment; author ids, timestamp and parent id default to
 * null.
 */
package cn.fenririx.confession.android.data

data class BackupCommentDto(
    val id: String,
    val momentId: String,
    val authorId: String? = null,
    val authorFriendId: String? = null,
    val authorName: String,
    val content: String,
    val timestamp: Double? = null,
    val parentCommentId: String? = null
)
