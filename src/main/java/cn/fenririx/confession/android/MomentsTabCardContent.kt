package cn.fenririx.confession.android

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Comment
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.ui.MomentsViewModel

/**
 * One moment of the feed: author (with a check mark in selection mode), text (long press: copy or
 * report), image, like/dislike/comment, the comments (two until expanded) with their replies (two
 * until expanded) and, when this moment holds the inline box, the comment or reply box.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MomentsTabCardContent(
    moment: Moment,
    topLevelComments: List<Comment>,
    isSelectionMode: Boolean,
    inlineCommentTextDelegate: MutableState<String>,
    inlineReplyCommentIdDelegate: MutableState<String?>,
    inlineCommentMomentIdDelegate: MutableState<String?>,
    toggleSelected: () -> Unit,
    friend: Friend?,
    userProfile: UserProfile,
    authorName: String,
    openProfile: () -> Unit,
    selected: Boolean,
    momentContentActionIdDelegate: MutableState<String?>,
    momentClipboard: ClipboardManager,
    momentsViewModel: MomentsViewModel,
    commentExpanded: Boolean,
    onOpenFriendProfile: (String) -> Unit,
    expandedMomentReplyCommentIdsDelegate: MutableState<List<String>>,
    replyComment: Comment?,
    friendsDelegate: State<List<Friend>>,
    expandedMomentCommentIdsDelegate: MutableState<List<String>>,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (isSelectionMode) {
                IconButton(onClick = ToggleSelectionIfActive(isSelectionMode, toggleSelected)) {
                    Icon(
                        if (selected) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
                        contentDescription = uiText("select"),
                        tint = if (selected) IosBlue else appMutedText,
                    )
                }
            }
            MomentAuthorHeader(if (moment.authorId == userProfile.userId) userProfile.avatar else friend?.avatar, authorName, openProfile)
        }
        Box {
            Text(
                moment.content,
                modifier = Modifier.combinedClickable(
                    onClick = ToggleSelectionIfActiveMenu(isSelectionMode, toggleSelected),
                    onLongClick = SetMomentContentActionId(moment, momentContentActionIdDelegate),
                ),
            )
            DropdownMenu(
                expanded = momentContentActionIdDelegate.value == moment.id,
                onDismissRequest = ClearMomentContentActionId(momentContentActionIdDelegate),
                content = { MomentsTabMenuContent(moment, userProfile, momentClipboard, momentContentActionIdDelegate, momentsViewModel, authorName)(this) },
            )
        }
        moment.imageData?.let { ByteImage(bytes = it, modifier = Modifier.fillMaxWidth()) }
        MomentReactionRow(
            moment = moment,
            userProfile = userProfile,
            onLike = ToggleLikeAction(momentsViewModel, moment),
            onDislike = ToggleDislikeAction(momentsViewModel, moment),
            onComment = ClearInlineCommentAction(moment, inlineCommentMomentIdDelegate, inlineReplyCommentIdDelegate, inlineCommentTextDelegate),
        )
        (if (commentExpanded) topLevelComments else topLevelComments.take(2)).forEach { comment ->
            MomentInlineCommentRow(
                comment = comment,
                parentAuthorName = null,
                friends = friendsDelegate.value,
                userProfile = userProfile,
                indentDepth = 0,
                onOpenAuthorProfile = onOpenFriendProfile,
                onReplyClick = OpenCommentReply(moment, comment, inlineCommentMomentIdDelegate, inlineReplyCommentIdDelegate, inlineCommentTextDelegate),
                onDeleteClick = DeleteMomentCommentAction(momentsViewModel, moment, comment),
                onLongClick = null,
                onReportClick = ReportCommentAction(momentsViewModel, comment, comment.authorName),
            )
            val replies = momentRepliesForComment(comment, moment.comments)
            val repliesExpanded = comment.id in expandedMomentReplyCommentIdsDelegate.value
            (if (repliesExpanded) replies else replies.take(2)).forEach { reply ->
                MomentInlineCommentRow(
                    comment = reply,
                    parentAuthorName = moment.comments.firstOrNull { it.id == reply.parentCommentId }?.authorName,
                    friends = friendsDelegate.value,
                    userProfile = userProfile,
                    indentDepth = momentReplyIndentDepth(reply, comment, moment.comments),
                    onOpenAuthorProfile = onOpenFriendProfile,
                    onReplyClick = ReplyInlineEditAction(moment, reply, inlineCommentMomentIdDelegate, inlineReplyCommentIdDelegate, inlineCommentTextDelegate),
                    onDeleteClick = DeleteMomentCommentAction(momentsViewModel, moment, reply),
                    onLongClick = null,
                    onReportClick = ReportReplyAction(momentsViewModel, reply, reply.authorName),
                )
            }
            // Like the detail: the button appears only when there is more than two to show.
            if (replies.size > 2) {
                if (repliesExpanded) {
                    TextButton(onClick = CollapseRepliesAction(expandedMomentReplyCommentIdsDelegate, comment)) { Text(uiText("collapse")) }
                } else {
                    TextButton(onClick = ExpandRepliesAction(expandedMomentReplyCommentIdsDelegate, comment)) { RepliesLabel(replies)(this) }
                }
            }
        }
        if (topLevelComments.size > 2) {
            TextButton(onClick = ToggleMomentCommentsAction(expandedMomentCommentIdsDelegate, moment, expandedMomentReplyCommentIdsDelegate)) {
                MomentsTabExpandToggleLabel(commentExpanded)(this)
            }
        }
        if (inlineCommentMomentIdDelegate.value == moment.id) {
            MomentDetailCommentInput(
                commentText = inlineCommentTextDelegate.value,
                onCommentChange = if (replyComment == null) CommentTextChangeAction(inlineCommentTextDelegate) else ReplyTextChangeAction(inlineCommentTextDelegate),
                replyTargetComment = replyComment,
                replyTargetName = replyComment?.authorName,
                onCancelReply = CancelReplyAction(inlineReplyCommentIdDelegate, inlineCommentTextDelegate),
                onCancelAddComment = CancelCommentAction(inlineCommentMomentIdDelegate, inlineReplyCommentIdDelegate, inlineCommentTextDelegate),
                onSend = if (replyComment == null) {
                    AddCommentAction(momentsViewModel, moment, inlineCommentTextDelegate, inlineReplyCommentIdDelegate, inlineCommentMomentIdDelegate)
                } else {
                    AddReplyAction(momentsViewModel, moment, inlineCommentTextDelegate, inlineReplyCommentIdDelegate, inlineCommentMomentIdDelegate)
                },
            )
        }
    }
}
