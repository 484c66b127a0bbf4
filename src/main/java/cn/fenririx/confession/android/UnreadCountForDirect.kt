package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.Message

/**
 * The friend's messages newer than the friend's last read time; the user's own never count.
 */
internal fun unreadCountForDirect(friend: Friend, messages: List<Message>): Int =
    messages.count { !it.isUser && it.timestamp > (friend.lastReadMessageAt ?: 0L) }
