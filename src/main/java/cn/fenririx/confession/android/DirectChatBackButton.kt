/*
 * Composable back button for a direct chat. Its click runs DirectChatLeaveAction, which hands the
 * view model, friend ID and onBack to leaveDirectChat, so leaving the chat goes through that
 * helper instead of calling onBack directly.
 */
package cn.fenririx.confession.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cn.fenririx.confession.android.ui.ChatsViewModel

internal class DirectChatBackButton(
    private val viewModel: ChatsViewModel,
    private val friendId: String,
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = DirectChatLeaveAction(viewModel, friendId, onBack)) {
            Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.back))
        }
    }
}
