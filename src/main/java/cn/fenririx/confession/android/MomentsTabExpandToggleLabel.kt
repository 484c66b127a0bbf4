/*
 * Label for a row toggle. It shows the collapse text while comments are expanded and the expand
 * text otherwise, in muted labelMedium style.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class MomentsTabExpandToggleLabel(
    private val commentsExpanded: Boolean
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            text = if (commentsExpanded) uiText("collapseAllComments") else uiText("expandAllComments"),
            color = appMutedText,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
