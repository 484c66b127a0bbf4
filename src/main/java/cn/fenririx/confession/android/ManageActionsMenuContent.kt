/*
 * Renders the two entries of the manage-actions dropdown, one opening group management and the
 * other entering selection mode. Each entry's click handler is a callback object that first sets
 * showManageActionsMenu to false, so either choice dismisses the dropdown. The handlers are built
 * with remember, so a recomposition reuses the same instances instead of allocating new ones.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ManageActionsMenuContent(
    private val showManageActionsMenu: MutableState<Boolean>,
    private val onOpenGroupManagement: () -> Unit,
    private val isSelectionMode: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Keyed on the menu state and the callback, so the action is rebuilt only when one of
        // those inputs changes and otherwise survives recomposition.
        val groupManagementAction = remember(showManageActionsMenu, onOpenGroupManagement) {
            OpenGroupManagementAction(
                onOpenGroupManagement = onOpenGroupManagement,
                showManageActionsMenu = showManageActionsMenu
            )
        }
        DropdownMenuItem(
            text = { Text(uiText("groupManagement")) },
            onClick = groupManagementAction,
            leadingIcon = { Icon(Icons.Default.Groups, contentDescription = null) }
        )
        // Keyed on both states the action writes. When clicked, it closes the menu before it sets
        // selection mode to true.
        val selectionAction = remember(showManageActionsMenu, isSelectionMode) {
            EnterSelectionModeAction(
                showManageActionsMenu = showManageActionsMenu,
                isSelectionMode = isSelectionMode
            )
        }
        DropdownMenuItem(
            text = { Text(uiText("select")) },
            onClick = selectionAction,
            leadingIcon = { Icon(Icons.Default.CheckCircle, contentDescription = null) }
        )
    }
}
