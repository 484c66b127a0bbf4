/*
 * Draws the group picker inside a form column. A header row shows the current group and opens or
 * closes an inline list. The list offers no group, then each existing group, then a create entry.
 * Choosing an entry writes straight into the shared group state. An empty string stands for no
 * group, so the header's fallback text and the no-group check both treat blank as unassigned. The
 * create entry only sets the showAddGroup flag.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.FriendEditorGroupSection(
    group: MutableState<String>,
    groups: State<List<String>>,
    showGroupList: MutableState<Boolean>,
    showAddGroup: MutableState<Boolean>
) {
    // 分组行
    IosFormRow(
        title = uiText("selectGroup"),
        value = group.value.ifBlank { uiText("noGroup") },
        onClick = remember(showGroupList) { { showGroupList.value = !showGroupList.value } },
        trailing = {
            Text(if (showGroupList.value) "⌃" else "⌄", color = appMutedText, style = MaterialTheme.typography.titleMedium)
        }
    )

    if (showGroupList.value) {
        // 是否显示分组列表
        IosFormDivider()
        // Whitespace-only names also count as no group, matching the header's fallback above.
        val noGroupSelected = group.value.isBlank()
        IosSelectionRow(
            title = uiText("noGroup"),
            selected = noGroupSelected,
            onClick = remember(group) { { group.value = "" } }
        )

        groups.value.forEach { existingGroup ->
            IosFormDivider()
            // Each click lambda is remembered per group name, so recomposition reuses the same
            // lambda for the same name.
            IosSelectionRow(
                title = existingGroup,
                selected = group.value == existingGroup,
                onClick = remember(group, existingGroup) { { group.value = existingGroup } }
            )
        }
        IosFormDivider()
        IosFormRow(
            title = uiText("createGroup"),
            icon = Icons.Default.Add,
            onClick = remember(showAddGroup) { { showAddGroup.value = true } }
        )
    }
}
