package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Comment

/**
 * Steps from a reply up to its top-level comment: 1 for a direct reply, 2 for a reply to it, …
 */
internal fun momentReplyIndentDepth(reply: Comment, topLevelComment: Comment, comments: List<Comment>): Int {
    var depth = 1
    var parentId = reply.parentCommentId
    // The walk is bounded by the number of comments, so a broken parent chain cannot loop.
    while (parentId != null && parentId != topLevelComment.id && depth < comments.size) {
        parentId = comments.firstOrNull { it.id == parentId }?.parentCommentId
        depth++
    }
    return depth
}
