/*
 * Builds the detail screen's lazy list: the moment card, a divider, then one item for each given
 * top-level comment, with replies drawn inside each comment's item. The card and every comment
 * item get the same draft, reply-target and input-visibility states and the same cancel and send
 * callbacks. They therefore share a single input state: setting a reply target anywhere moves the
 * input there.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import cn.fenririx.confession.android.data.Comment
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.ui.MomentsViewModel

/**
 * Only topLevelComments become list items. Reply rows come from moment.comments inside each item,
 * so the caller must leave replies out of topLevelComments or they appear twice.
 */
internal fun LazyListScope.MomentDetailListContent(
    moment: Moment,
    topLevelComments: List<Comment>,
    expandedReplyIdsState: MutableState<List<String>>,
    friendsState: State<List<Friend>>,
    author: Friend?,
    authorName: String,
    momentClipboard: ClipboardManager,
    showMomentContentActionsState: MutableState<Boolean>,
    userProfile: UserProfile,
    momentsViewModel: MomentsViewModel,
    openMomentAuthorProfile: () -> Unit,
    onOpenFriendProfile: (String) -> Unit,
    replyToCommentIdState: MutableState<String?>,
    showCommentInputState: MutableState<Boolean>,
    commentState: MutableState<String>,
    cancelDetailReply: () -> Unit,
    cancelDetailCommentInput: () -> Unit,
    sendDetailComment: () -> Unit,
) {
    // MomentCardContent returns something that is then called with this item's LazyItemScope, so
    // the card is drawn in the scope of the first list item.
    item {
        MomentCardContent(
            moment = moment,
            comment = commentState,
            cancelDetailReply = cancelDetailReply,
            cancelDetailCommentInput = cancelDetailCommentInput,
            sendDetailComment = sendDetailComment,
            author = author,
            userProfile = userProfile,
            authorName = authorName,
            openMomentAuthorProfile = openMomentAuthorProfile,
            showMomentContentActions = showMomentContentActionsState,
            momentClipboard = momentClipboard,
            momentsViewModel = momentsViewModel,
            showCommentInput = showCommentInputState,
            replyToCommentId = replyToCommentIdState,
        )(this)
    }
    item { HorizontalDivider() }

    // Items are keyed by comment id, so each comment keeps its place as comments are added or
    // deleted. Ids must be unique, because lazy lists reject duplicate keys.
    items(
        items = topLevelComments,
        key = { it.id },
    ) { comment ->
        MomentDetailCommentItem(
            moment = moment,
            comment = comment,
            expandedReplyIdsState = expandedReplyIdsState,
            friendsState = friendsState,
            userProfile = userProfile,
            onOpenFriendProfile = onOpenFriendProfile,
            replyToCommentIdState = replyToCommentIdState,
            showCommentInputState = showCommentInputState,
            commentState = commentState,
            momentsViewModel = momentsViewModel,
            cancelDetailReply = cancelDetailReply,
            cancelDetailCommentInput = cancelDetailCommentInput,
            sendDetailComment = sendDetailComment,
            authorName = authorName,
        )
    }
}
