/*
 * Click handler that calls leaveDirectChat with the view model, friend ID and back callback it
 * holds.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.ChatsViewModel

internal class DirectChatLeaveAction(
    private val viewModel: ChatsViewModel,
    private val friendId: String,
    private val onBack: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        leaveDirectChat(viewModel, friendId, onBack)
    }
}
