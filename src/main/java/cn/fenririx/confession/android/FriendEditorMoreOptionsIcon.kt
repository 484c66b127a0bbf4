/*
 * Trailing caret for the more-options row: up while the section is open, down while it is closed.
 * Reading the state here redraws the caret on each toggle.
 */
package cn.fenririx.confession.android

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class FriendEditorMoreOptionsIcon(
    private val showMoreOptions: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(if (showMoreOptions.value) "⌃" else "⌄", color = appMutedText, style = MaterialTheme.typography.titleMedium)
    }
}
