/*
 * Holds a post's reactions and comments, plus helpers that decide which friends may comment and
 * that add an AI comment at most once per friend per parent comment.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

data class Moment(
    val id: String = UUID.randomUUID().toString(),
    val authorId: String, // 用户 / LLM ID
    val content: String,
    val timestamp: Long = System.currentTimeMillis(),
    val imageData: ByteArray? = null,
    val likes: Set<String> = setOf(),
    val dislikes: Set<String> = setOf(),
    val comments: List<Comment> = listOf(),
    /** 可见性规则（MVP）：仅作用于评论资格。 */
    val isAudienceRestricted: Boolean = false,
    /** 允许评论的好友分组。 */
    val allowedGroups: List<String> = emptyList(),
    /** 允许评论的好友 id 列表。 */
    val allowedFriendIds: List<String> = emptyList(),
) {
    fun friendsAllowedToComment(friends: List<Friend>): List<Friend> {
        if (!isAudienceRestricted) return friends
        val allowedGroupSet = allowedGroups.toSet()
        val allowedFriendIdSet = allowedFriendIds.toSet()
        // A restricted post that lists no groups and no ids lets nobody comment, so ten friends in
        // gives an empty list out.
        if (allowedGroupSet.isEmpty() && allowedFriendIdSet.isEmpty()) return emptyList()
        return friends.filter { friend ->
            allowedFriendIdSet.contains(friend.id) || (friend.group != null && allowedGroupSet.contains(friend.group))
        }
    }

    fun hasAICommentFromFriend(friendId: String, parentCommentId: String?): Boolean {
        return comments.any { it.authorFriendId == friendId && it.parentCommentId == parentCommentId }
    }

    fun withAICommentIfAbsent(comment: Comment): Moment {
        // A comment without a friend author is always appended, even a duplicate; otherwise a
        // second comment from the same friend under the same parent id, null included, returns
        // this unchanged.
        val authorFriendId = comment.authorFriendId ?: return copy(comments = comments + comment)
        if (hasAICommentFromFriend(authorFriendId, comment.parentCommentId)) return this
        return copy(comments = comments + comment)
    }
}
