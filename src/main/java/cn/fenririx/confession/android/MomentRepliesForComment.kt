package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Comment

/**
 * Every reply under a top-level comment, replies to replies included, in the order of comments.
 */
internal fun momentRepliesForComment(comment: Comment, comments: List<Comment>): List<Comment> {
    val threadIds = mutableSetOf(comment.id)
    // A reply comes after its parent in the list, so one pass collects the whole thread.
    return comments.filter { candidate ->
        (candidate.parentCommentId in threadIds).also { if (it) threadIds += candidate.id }
    }
}
