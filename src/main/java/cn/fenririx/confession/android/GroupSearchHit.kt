/*
 * Like FriendSearchHit but built around a GroupChat; the message id and timestamp may be null.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.GroupChat

internal data class GroupSearchHit(
    val groupChat: GroupChat,
    val messageId: String?,
    val preview: String,
    val timestamp: Long?
)
