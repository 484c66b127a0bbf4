package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Comment

/**
 * The comment box: a reply to replyTargetComment when there is one, otherwise a comment on the
 * moment. Cancel goes to onCancelReply or onCancelAddComment accordingly.
 */
@Composable
internal fun MomentDetailCommentInput(
    commentText: String,
    onCommentChange: (String) -> Unit,
    replyTargetComment: Comment?,
    replyTargetName: String?,
    onCancelReply: () -> Unit,
    onCancelAddComment: () -> Unit,
    onSend: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (replyTargetComment != null) {
            Text(uiText("replyTo", replyTargetName.orEmpty()), color = appMutedText, style = MaterialTheme.typography.labelMedium)
        }
        IosMultilineTextEditor(
            value = commentText,
            onValueChange = onCommentChange,
            placeholder = if (replyTargetComment != null) uiText("writeReply") else uiText("writeComment"),
            modifier = Modifier.fillMaxWidth(),
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = if (replyTargetComment != null) onCancelReply else onCancelAddComment) { Text(uiText("cancel")) }
            TextButton(onClick = onSend) { Text(uiText("send")) }
        }
    }
}
