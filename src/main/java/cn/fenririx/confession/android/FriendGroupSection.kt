/*
 * Pairs a section key and title with the friends listed under it.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Friend

internal data class FriendGroupSection(
    val key: String,
    val title: String,
    val friends: List<Friend>
)
