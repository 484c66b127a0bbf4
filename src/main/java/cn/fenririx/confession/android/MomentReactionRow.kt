/*
 * Draws the three reaction buttons for a moment. It reads only the moment's likes, dislikes and
 * comments lists and the user's id. Each tap goes straight to its callback, so toggling and
 * counting updates belong to the caller.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Comment
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.data.UserProfile

/**
 * Like, dislike and comment buttons under a moment. Like and dislike show their counts and are
 * tinted while the user's id is among them.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun MomentReactionRow(
    moment: Moment,
    userProfile: UserProfile,
    onLike: () -> Unit,
    onDislike: () -> Unit,
    onComment: () -> Unit,
) {
    // A row too narrow for all three wraps, so each keeps its words on one line.
    FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        TextButton(onClick = onLike) {
            // The tint comes from whether userId is in likes, and the number is the list's size.
            // For example, with likes holding the user's id and one other, the icon is blue and
            // the label reads "like 2".
            Icon(Icons.Default.ThumbUp, contentDescription = null, tint = if (userProfile.userId in moment.likes) IosBlue else appMutedText)
            Text("${uiText("like")} ${moment.likes.size}", modifier = Modifier.padding(start = 4.dp))
        }
        TextButton(onClick = onDislike) {
            // Dislike is checked against dislikes on its own. An id present in both lists would
            // tint both icons.
            Icon(Icons.Default.ThumbDown, contentDescription = null, tint = if (userProfile.userId in moment.dislikes) IosBlue else appMutedText)
            Text("${uiText("dislike")} ${moment.dislikes.size}", modifier = Modifier.padding(start = 4.dp))
        }
        TextButton(onClick = onComment) {
            // The comment icon is always muted. Its count is the size of moment.comments, which
            // holds replies as well as top-level comments, since the card gathers replies from
            // that same list.
            Icon(Icons.AutoMirrored.Outlined.Comment, contentDescription = null, tint = appMutedText)
            Text("${uiText("comment")} ${moment.comments.size}", modifier = Modifier.padding(start = 4.dp))
        }
    }
}
