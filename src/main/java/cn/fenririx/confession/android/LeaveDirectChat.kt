package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.ChatsViewModel

/**
 * Leaving a chat marks the friend's messages read, then goes back.
 */
internal fun leaveDirectChat(viewModel: ChatsViewModel, friendId: String, onBack: () -> Unit) {
    viewModel.markFriendRead(friendId)
    onBack()
}
