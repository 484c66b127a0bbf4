/*
 * Supplies the direct chat's top-bar actions, switching on the selection-mode flag. In selection
 * mode it shows a delete button, enabled only while at least one ID is selected, that deletes
 * every selected message and exits selection mode, plus a cancel button that clears the selection.
 * Otherwise it shows a single settings button that calls onOpenSettings.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import cn.fenririx.confession.android.ui.ChatsViewModel

internal class DirectChatTopBarActions(
    private val selectedMessageIds: MutableState<List<String>>,
    private val isSelectionMode: MutableState<Boolean>,
    private val onOpenSettings: () -> Unit,
    private val viewModel: ChatsViewModel,
    private val friendId: String,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reading the state here makes these actions recompose when selection mode flips.
        if (isSelectionMode.value) {
            // The delete action is rebuilt on each recomposition, unlike the remembered cancel
            // handler below.
            IconButton(
                onClick = DirectChatDeleteSelectedAction(
                    selectedMessageIds = selectedMessageIds,
                    viewModel = viewModel,
                    friendId = friendId,
                    isSelectionMode = isSelectionMode,
                ),
                enabled = selectedMessageIds.value.isNotEmpty(),
            ) {
                Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete))
            }
            // Remembered per state pair, so the same cancel handler is reused across
            // recompositions until either state object changes.
            val clearSelection = remember(selectedMessageIds, isSelectionMode) {
                ClearMessageSelectionAction(selectedMessageIds, isSelectionMode)
            }
            TextButton(onClick = clearSelection) {
                Text(stringResource(R.string.cancel))
            }
        } else {
            IconButton(onClick = onOpenSettings) {
                Icon(Icons.Default.Settings, contentDescription = stringResource(R.string.settings))
            }
        }
    }
}
