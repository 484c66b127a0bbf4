/*
 * Marks each group chat in the displayed list read through the view model. Only chats in that list
 * are passed to markGroupRead.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.GroupChat
import cn.fenririx.confession.android.ui.ChatsViewModel

internal class GroupReadAction(
    private val displayedGroupChats: List<GroupChat>,
    private val viewModel: ChatsViewModel
) : () -> Unit {
    override fun invoke() {
        displayedGroupChats.forEach { viewModel.markGroupRead(it.id) }
    }
}
