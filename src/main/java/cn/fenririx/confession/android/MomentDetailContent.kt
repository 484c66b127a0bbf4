package cn.fenririx.confession.android

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.ui.MomentsViewModel

/**
 * The moment itself inside the detail's card: author, text (long press: copy/report menu), image,
 * like/dislike/comment and, while it is open without a reply target, the comment box.
 */
internal class MomentDetailContent(
    private val moment: Moment,
    private val comment: MutableState<String>,
    private val cancelDetailReply: () -> Unit,
    private val cancelDetailCommentInput: () -> Unit,
    private val sendDetailComment: () -> Unit,
    private val author: Friend?,
    private val userProfile: UserProfile,
    private val authorName: String,
    private val openMomentAuthorProfile: () -> Unit,
    private val showMomentContentActions: MutableState<Boolean>,
    private val momentClipboard: ClipboardManager,
    private val momentsViewModel: MomentsViewModel,
    private val showCommentInput: MutableState<Boolean>,
    private val replyToCommentId: MutableState<String?>,
) : @Composable (ColumnScope) -> Unit {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            MomentAuthorHeader(if (moment.authorId == userProfile.userId) userProfile.avatar else author?.avatar, authorName, openMomentAuthorProfile)
            Box {
                Text(
                    moment.content,
                    modifier = Modifier.combinedClickable(
                        onClick = MomentDetailScreenEmptyAction,
                        onLongClick = MomentDetailScreenShowContentActions(showMomentContentActions),
                    ),
                )
                DropdownMenu(
                    expanded = showMomentContentActions.value,
                    onDismissRequest = MomentDetailScreenHideContentActions(showMomentContentActions),
                    content = { MomentMenuContent(moment, userProfile, momentClipboard, showMomentContentActions, momentsViewModel, authorName)(this) },
                )
            }
            moment.imageData?.let { ByteImage(bytes = it, modifier = Modifier.fillMaxWidth()) }
            MomentReactionRow(
                moment = moment,
                userProfile = userProfile,
                onLike = ToggleMomentLikeAction(momentsViewModel, moment),
                onDislike = ToggleMomentDislikeAction(momentsViewModel, moment),
                onComment = ToggleCommentInputAction(showCommentInput, replyToCommentId, comment),
            )
            // A reply's box sits under its target comment; only the moment's own box is here.
            if (showCommentInput.value && replyToCommentId.value == null) {
                MomentDetailCommentInput(
                    commentText = comment.value,
                    onCommentChange = MomentCommentChangeHandler(comment),
                    replyTargetComment = null,
                    replyTargetName = null,
                    onCancelReply = cancelDetailReply,
                    onCancelAddComment = cancelDetailCommentInput,
                    onSend = sendDetailComment,
                )
            }
        }
    }
}
