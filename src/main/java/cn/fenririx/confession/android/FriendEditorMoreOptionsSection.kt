/*
 * Draws the more-options row. Tapping it flips the shared flag and the trailing caret mirrors it.
 * The toggle is remembered per state object, while the icon wrapper is rebuilt on each
 * composition.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.FriendEditorMoreOptionsSection(showMoreOptions: MutableState<Boolean>) {
    // 更多选项
    IosFormRow(
        title = uiText("moreOptions"),
        onClick = remember(showMoreOptions) { FriendEditorToggleMoreOptions(showMoreOptions) },
        trailing = { FriendEditorMoreOptionsIcon(showMoreOptions)() }
    )
}
