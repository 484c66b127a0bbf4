/*
 * Lays out one moment card from its data and the feed's shared state holders. It writes to those
 * holders only through small action factories such as ToggleInlineCommentAction and
 * OpenCommentReply. Top-level comments arrive from the caller, while each one's replies are
 * gathered from moment.comments with momentRepliesForComment and indented with
 * momentReplyIndentDepth. Reply expansion is keyed by top-level comment id, while commentExpanded
 * is decided by the caller. The inline input appears only on the card whose id matches
 * inlineCommentMomentIdState, and replyComment chooses between adding a comment and adding a
 * reply.
 */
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
    inlineCommentTextState: MutableState<String>,
    inlineReplyCommentIdState: MutableState<String?>,
    inlineCommentMomentIdState: MutableState<String?>,
    toggleSelected: () -> Unit,
    friend: Friend?,
    userProfile: UserProfile,
    authorName: String,
    openProfile: () -> Unit,
    selected: Boolean,
    momentContentActionIdState: MutableState<String?>,
    momentClipboard: ClipboardManager,
    momentsViewModel: MomentsViewModel,
    commentExpanded: Boolean,
    onOpenFriendProfile: (String) -> Unit,
    expandedMomentReplyCommentIdsState: MutableState<List<String>>,
    replyComment: Comment?,
    friendsState: State<List<Friend>>,
    expandedMomentCommentIdsState: MutableState<List<String>>,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The check button exists only in selection mode. Its click still passes through
            // ToggleSelectionIfActive with the same flag.
            if (isSelectionMode) {
                IconButton(onClick = ToggleSelectionIfActive(isSelectionMode, toggleSelected)) {
                    Icon(
                        if (selected) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
                        contentDescription = uiText("select"),
                        tint = if (selected) IosBlue else appMutedText,
                    )
                }
            }
            // When the moment's author is the user, the user's own avatar is used. Otherwise the
            // friend's avatar is used, which is null when no friend was found.
            MomentAuthorHeader(if (moment.authorId == userProfile.userId) userProfile.avatar else friend?.avatar, authorName, openProfile)
        }
        // The Box anchors the DropdownMenu to the moment text, so the copy/report menu opens at
        // the content.
        Box {
            // In selection mode a tap toggles selection through ToggleSelectionIfActiveMenu. A
            // long press stores this moment's id as the menu target.
            Text(
                moment.content,
                modifier = Modifier.combinedClickable(
                    onClick = ToggleSelectionIfActiveMenu(isSelectionMode, toggleSelected),
                    onLongClick = SetMomentContentActionId(moment, momentContentActionIdState),
                ),
            )
            // The menu is open only while the shared id equals this moment's id. Since one id is
            // stored for the whole feed, opening a menu on one card closes any other. Dismissing
            // clears the id.
            DropdownMenu(
                expanded = momentContentActionIdState.value == moment.id,
                onDismissRequest = ClearMomentContentActionId(momentContentActionIdState),
                content = { MomentsTabMenuContent(moment, userProfile, momentClipboard, momentContentActionIdState, momentsViewModel, authorName)(this) },
            )
        }
        // The image row appears only when imageData is non-null and is drawn from the raw bytes.
        moment.imageData?.let { ByteImage(bytes = it, modifier = Modifier.fillMaxWidth()) }
        // The reaction callbacks are built from factories on each recomposition, all bound to this
        // moment and the view model.
        MomentReactionRow(
            moment = moment,
            userProfile = userProfile,
            onLike = ToggleLikeAction(momentsViewModel, moment),
            onDislike = ToggleDislikeAction(momentsViewModel, moment),
            onComment = ToggleInlineCommentAction(moment, inlineCommentMomentIdState, inlineReplyCommentIdState, inlineCommentTextState),
        )
        (if (commentExpanded) topLevelComments else topLevelComments.take(2)).forEach { comment ->
            MomentInlineCommentRow(
                comment = comment,
                parentAuthorName = null,
                friends = friendsState.value,
                userProfile = userProfile,
                indentDepth = 0,
                onOpenAuthorProfile = onOpenFriendProfile,
                onReplyClick = OpenCommentReply(moment, comment, inlineCommentMomentIdState, inlineReplyCommentIdState, inlineCommentTextState),
                onDeleteClick = DeleteMomentCommentAction(momentsViewModel, moment, comment),
                onLongClick = null,
                onReportClick = ReportCommentAction(momentsViewModel, comment, comment.authorName),
            )
            // Replies include nested ones. For example, comment A with reply B, and C replying to
            // B, gives [B, C], with B at depth 1 and C at depth 2. Each reply's "reply to" name is
            // its direct parent's author.
            val replies = momentRepliesForComment(comment, moment.comments)
            // Reply expansion is stored per top-level comment id, so each thread expands on its
            // own.
            val repliesExpanded = comment.id in expandedMomentReplyCommentIdsState.value
            (if (repliesExpanded) replies else replies.take(2)).forEach { reply ->
                MomentInlineCommentRow(
                    comment = reply,
                    parentAuthorName = moment.comments.firstOrNull { it.id == reply.parentCommentId }?.authorName,
                    friends = friendsState.value,
                    userProfile = userProfile,
                    indentDepth = momentReplyIndentDepth(reply, comment, moment.comments),
                    onOpenAuthorProfile = onOpenFriendProfile,
                    onReplyClick = ReplyInlineEditAction(moment, reply, inlineCommentMomentIdState, inlineReplyCommentIdState, inlineCommentTextState),
                    onDeleteClick = DeleteMomentCommentAction(momentsViewModel, moment, reply),
                    onLongClick = null,
                    onReportClick = ReportReplyAction(momentsViewModel, reply, reply.authorName),
                )
            }
            // Like the detail: the button appears only when there is more than two to show.
            if (replies.size > 2) {
                // The toggle appears only past two replies. With 5 replies collapsed, 2 rows show
                // plus an expand button labelled from the replies list; expanded, all 5 show plus
                // collapse.
                if (repliesExpanded) {
                    TextButton(onClick = CollapseRepliesAction(expandedMomentReplyCommentIdsState, comment)) { Text(uiText("collapse")) }
                } else {
                    TextButton(onClick = ExpandRepliesAction(expandedMomentReplyCommentIdsState, comment)) { RepliesLabel(replies)(this) }
                }
            }
        }
        // The same more-than-two rule applies to top-level comments. The toggle action receives
        // both the comment and the reply expansion holders.
        if (topLevelComments.size > 2) {
            TextButton(onClick = ToggleMomentCommentsAction(expandedMomentCommentIdsState, moment, expandedMomentReplyCommentIdsState)) {
                MomentsTabExpandToggleLabel(commentExpanded)(this)
            }
        }
        // Only the card whose id matches the shared inline moment id shows the input, so at most
        // one card in the feed has it.
        if (inlineCommentMomentIdState.value == moment.id) {
            // With replyComment null, the box uses the comment text handler and AddCommentAction.
            // Otherwise it names the reply target and uses the reply handler and AddReplyAction.
            // Both cancel actions are always wired and receive the holders they reset.
            MomentDetailCommentInput(
                commentText = inlineCommentTextState.value,
                onCommentChange = if (replyComment == null) CommentTextChangeAction(inlineCommentTextState) else ReplyTextChangeAction(inlineCommentTextState),
                replyTargetComment = replyComment,
                replyTargetName = replyComment?.authorName,
                onCancelReply = CancelReplyAction(inlineReplyCommentIdState, inlineCommentTextState),
                onCancelAddComment = CancelCommentAction(inlineCommentMomentIdState, inlineReplyCommentIdState, inlineCommentTextState),
                onSend = if (replyComment == null) {
                    AddCommentAction(momentsViewModel, moment, inlineCommentTextState, inlineReplyCommentIdState, inlineCommentMomentIdState)
                } else {
                    AddReplyAction(momentsViewModel, moment, inlineCommentTextState, inlineReplyCommentIdState, inlineCommentMomentIdState)
                },
            )
        }
    }
}
