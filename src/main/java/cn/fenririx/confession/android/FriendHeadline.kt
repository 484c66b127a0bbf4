/*
 * Renders the friend's name as one semibold Text, with no line limit or ellipsis, unlike the list
 * row.
 */
package cn.fenririx.confession.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import cn.fenririx.confession.android.data.Friend

@Composable
internal fun FriendHeadline(friend: Friend) {
    Text(friend.name, fontWeight = FontWeight.SemiBold)
}
