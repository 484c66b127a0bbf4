/*
 * Renders a single comment row in a moment's thread: an avatar-and-name line, the comment body,
 * and a row of text-button actions. The caller decides the depth, the parent name and which
 * callbacks exist. The row itself only looks the author up among friends and compares ids with the
 * local profile to pick the avatar, make the name a link and decide whether reporting is offered.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Comment
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.UserProfile

/**
 * One comment or reply, indented by its depth in the thread, with its reply, delete and (for a
 * friend's comment, when given) report actions. Tapping a friend's name opens the friend.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MomentInlineCommentRow(
    comment: Comment,
    parentAuthorName: String?,
    friends: List<Friend>,
    userProfile: UserProfile,
    indentDepth: Int,
    onOpenAuthorProfile: (String) -> Unit,
    onReplyClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onLongClick: (() -> Unit)?,
    onReportClick: (() -> Unit)? = null,
) {
    // The lookup tries authorFriendId first and falls back to authorId, so a comment that carries
    // both matches by the friend id. With no match, friend is null, the name is not clickable and
    // the avatar falls back as below.
    val friend = friends.firstOrNull { it.id == (comment.authorFriendId ?: comment.authorId) }
    // Without a long-click handler the column gets a plain Modifier and takes no gestures. With
    // one, the ordinary click does nothing and only a long press fires.
    val longClickModifier = if (onLongClick != null) Modifier.combinedClickable(onClick = {}, onLongClick = onLongClick) else Modifier
    // The indent is 32dp per level, so depth 0 for top-level comments gives no indent and depth 2
    // gives 64dp. The long-press modifier comes after the padding, so the indent strip itself does
    // not react to a press.
    Column(modifier = Modifier.fillMaxWidth().padding(start = (indentDepth * 32).dp).then(longClickModifier)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The avatar is the friend's when found. Otherwise it is the user's own avatar, but
            // only when authorId equals the user id. Otherwise it is null, and fallbackText built
            // from the author's name is used.
            AvatarImage(
                avatar = friend?.avatar ?: userProfile.avatar.takeIf { comment.authorId == userProfile.userId },
                fallbackText = comment.authorName,
                modifier = Modifier.size(24.dp),
            )
            Text(
                comment.authorName,
                color = IosBlue,
                fontWeight = FontWeight.SemiBold,
                modifier = if (friend != null) Modifier.clickable { onOpenAuthorProfile(friend.id) } else Modifier,
            )
            // Top-level rows pass null here, so only replies carry the "reply to" label.
            if (parentAuthorName != null) {
                Text(uiText("replyTo", parentAuthorName), color = appMutedText, style = MaterialTheme.typography.labelMedium)
            }
        }
        // The 30dp start lines the body up with the name, past the 24dp avatar and the 6dp
        // spacing.
        Text(comment.content, modifier = Modifier.padding(start = 30.dp))
        Row(modifier = Modifier.padding(start = 18.dp)) {
            // Reply and delete are shown on every row, whoever wrote the comment.
            TextButton(onClick = onReplyClick) { Text(uiText("reply"), style = MaterialTheme.typography.labelMedium) }
            TextButton(onClick = onDeleteClick) { Text(uiText("delete"), style = MaterialTheme.typography.labelMedium) }
            // Only comments by someone else can be reported, as with moments.
            if (onReportClick != null && comment.authorId != userProfile.userId) {
                TextButton(onClick = onReportClick) { Text(uiText("reportAiContent"), style = MaterialTheme.typography.labelMedium) }
            }
        }
    }
}
