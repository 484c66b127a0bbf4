package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.GroupChat
import cn.fenririx.confession.android.data.GroupMessage

/**
 * The members' messages newer than the group's last read time; the user's own never count.
 */
internal fun unreadCountForGroup(group: GroupChat, messages: List<GroupMessage>): Int =
    messages.count { !it.isUser && it.timestamp > (group.lastReadMessageAt ?: 0L) }
