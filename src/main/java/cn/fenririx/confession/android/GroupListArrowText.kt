/*
 * Shows an up arrow while the group list is open and a down arrow while it is closed, in the muted
 * text color with the titleMedium style.
 */
package cn.fenririx.confession.android

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class GroupListArrowText(
    private val showGroupList: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = if (showGroupList.value) "⌃" else "⌄",
            color = appMutedText,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
