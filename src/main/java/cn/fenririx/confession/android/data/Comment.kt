package cn.fenririx.confession.android.data

import java.util.UUID

/**
 * 评论数据模型
 */
data class Comment(
    val id: String = UUID.randomUUID().toString(),
    val momentId: String,
    // 作者 ID
    val authorId: String? = null,
    // 作者 friendId
    val authorFriendId: String? = null,
    val authorName: String,
    val content: String,
    val timestamp: Long = System.currentTimeMillis(),
    val parentCommentId: String? = null // 回复的评论 ID
)
