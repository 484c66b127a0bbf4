/*
 * One friend search result with preview text; the message id and timestamp may be null.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Friend

internal data class FriendSearchHit(
    val friend: Friend,
    val messageId: String?,
    val preview: String,
    val timestamp: Long?
)
