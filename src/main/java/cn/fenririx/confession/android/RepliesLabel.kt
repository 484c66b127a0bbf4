/*
 * Renders the collapsed-replies label as small muted text inside a row. The count comes from the
 * captured reply list.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.fenririx.confession.android.data.Comment

/**
 * 回复折叠时的文字标签。
 */
internal class RepliesLabel(
    private val replies: List<Comment>
) {
    /**
     * For example, five replies pass 3 to uiText under "expandReplies". Fewer than two replies
     * would give a negative count.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        // 前两条回复已显示，标签只计剩余数量
        Text(
            text = uiText("expandReplies", replies.size - 2),
            color = appMutedText,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
