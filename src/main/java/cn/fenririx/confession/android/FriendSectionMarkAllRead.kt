/*
 * A no-argument callback that marks each friend in the section read through the view model, with
 * one markFriendRead call per friend.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.ChatsViewModel

internal class FriendSectionMarkAllRead(
    private val section: FriendGroupSection,
    private val viewModel: ChatsViewModel
) : () -> Unit {
    override fun invoke() {
        section.friends.forEach { viewModel.markFriendRead(it.id) }
    }
}
