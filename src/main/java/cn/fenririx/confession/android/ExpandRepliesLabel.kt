/*
 * Keeps a list of replies and draws a small muted-color label for use inside a row, with a count
 * taken from that list.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.fenririx.confession.android.data.Comment

internal class ExpandRepliesLabel(private val replies: List<Comment>) {
        @Composable
        fun RowScope.Label() {
        // The number passed to the expandReplies text is the reply count minus two, so five
        // replies give 3.
        Text(
            uiText("expandReplies", replies.size - 2),
            color = appMutedText,
            style = MaterialTheme.typography.labelSmall
        )
        }
    }
