/*
 * Renders one top-level comment of a moment and its reply thread inside a lazy list item, with all
 * state held by the caller. Replies come from momentRepliesForComment, and the thread counts as
 * expanded while the comment's id is in expandedReplyIdsState, which ExpandReplyAction and
 * CollapseReplyAction change. An input box appears below the row whose id equals
 * replyToCommentIdState while showCommentInputState is true. Typing writes to commentState, and
 * cancel and send go to the caller's callbacks.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Comment
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.ui.MomentsViewModel

/**
 * Every state holder is passed in rather than remembered here, so the caller can share the same
 * reply target, input visibility and draft across all comment items and the moment card.
 */
@Suppress("LongMethod")
@Composable
internal fun LazyItemScope.MomentDetailCommentItem(
    moment: Moment,
    comment: Comment,
    expandedReplyIdsState: MutableState<List<String>>,
    friendsState: State<List<Friend>>,
    userProfile: UserProfile,
    onOpenFriendProfile: (String) -> Unit,
    replyToCommentIdState: MutableState<String?>,
    showCommentInputState: MutableState<Boolean>,
    commentState: MutableState<String>,
    momentsViewModel: MomentsViewModel,
    cancelDetailReply: () -> Unit,
    cancelDetailCommentInput: () -> Unit,
    sendDetailComment: () -> Unit,
    authorName: String,
) {
    // Replies are looked up in the moment's full comment list, so nested replies come from the
    // same list as the top-level comment.
    val replies = momentRepliesForComment(comment, moment.comments)
    val expanded = expandedReplyIdsState.value.contains(comment.id)
    // Only the first two replies are shown until the thread is expanded.
    val visibleReplies = if (expanded || replies.size <= 2) replies else replies.take(2)
    // For example, 5 replies while collapsed show 2 rows and set this flag. With 2 or fewer
    // replies the flag stays false and neither expand nor collapse button is drawn.
    val hasCollapsedTail = !expanded && replies.size > 2

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        MomentInlineCommentRow(
            comment = comment,
            parentAuthorName = null,
            friends = friendsState.value,
            userProfile = userProfile,
            indentDepth = 0,
            onOpenAuthorProfile = onOpenFriendProfile,
            onReplyClick = ReplyToCommentAction(comment, replyToCommentIdState, showCommentInputState, commentState),
            // When the comment that is being replied to is deleted, the input is closed and the
            // draft is cleared.
            onDeleteClick = DeleteCommentAction(momentsViewModel, moment, comment, replyToCommentIdState, showCommentInputState, commentState),
            onLongClick = if (comment.authorId == null) {
                { comment.authorFriendId?.let(onOpenFriendProfile) }
            } else {
                // There is no long-click handler when the comment has an authorId. Only comments
                // without one open a profile, the one of their authorFriendId.
                null
            },
        )

        // The input appears here only when the top-level comment itself is the reply target.
        // Replies get their own check below.
        if (showCommentInputState.value && replyToCommentIdState.value == comment.id) {
            MomentDetailCommentInput(
                commentText = commentState.value,
                onCommentChange = { commentState.value = it },
                replyTargetComment = comment,
                replyTargetName = comment.authorName,
                onCancelReply = cancelDetailReply,
                onCancelAddComment = cancelDetailCommentInput,
                onSend = sendDetailComment,
                modifier = Modifier.padding(top = 4.dp),
            )
        }

        // For each reply, parentName is the author of the comment with its parentCommentId,
        // searched in all of the moment's comments. It is null when the reply has no parent id or
        // no comment with that id exists. The nesting depth comes from momentReplyIndentDepth.
        visibleReplies.forEach { reply ->
            val parentName = reply.parentCommentId?.let { moment.comments.find { c -> c.id == it }?.authorName }
            val indentDepth = momentReplyIndentDepth(reply, comment, moment.comments)
            MomentInlineCommentRow(
                comment = reply,
                parentAuthorName = parentName,
                friends = friendsState.value,
                userProfile = userProfile,
                indentDepth = indentDepth,
                onOpenAuthorProfile = onOpenFriendProfile,
                onReplyClick = ReplyToReplyAction(reply, replyToCommentIdState, showCommentInputState, commentState),
                onDeleteClick = DeleteReplyAction(momentsViewModel, moment, reply, replyToCommentIdState, showCommentInputState, commentState),
                onLongClick = if (reply.authorId == null) {
                    { reply.authorFriendId?.let(onOpenFriendProfile) }
                } else {
                    null
                },
            )
            // Each reply input's start padding scales with depth: depth 2 gives 64 dp.
            if (showCommentInputState.value && replyToCommentIdState.value == reply.id) {
                MomentDetailCommentInput(
                    commentText = commentState.value,
                    onCommentChange = { commentState.value = it },
                    replyTargetComment = reply,
                    replyTargetName = reply.authorName,
                    onCancelReply = cancelDetailReply,
                    onCancelAddComment = cancelDetailCommentInput,
                    onSend = sendDetailComment,
                    modifier = Modifier.padding(start = (indentDepth * 32).dp, top = 4.dp),
                )
            }
        }

        // The label includes the total reply count, not only the hidden ones.
        if (hasCollapsedTail) {
            TextButton(
                onClick = ExpandReplyAction(expandedReplyIdsState, comment),
                modifier = Modifier.padding(start = 40.dp),
            ) {
                Text("展开更多回复（更多评论 > ${replies.size}）")
            }
        } else if (expanded && replies.size > 2) {
            // Collapse is offered only for an expanded thread with more than two replies, since
            // shorter threads never hide anything.
            TextButton(
                onClick = CollapseReplyAction(expandedReplyIdsState, comment),
                modifier = Modifier.padding(start = 40.dp),
            ) {
                Text("收起回复")
            }
        }
    }
}
