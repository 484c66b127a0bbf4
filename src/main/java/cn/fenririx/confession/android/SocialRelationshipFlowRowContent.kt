/*
 * Renders filter chips that pick one friend, or none, into a shared selection state. The leading
 * chip writes null. Each friend's chip writes that friend's id. A chip shows as selected when the
 * state equals its value.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.style.TextOverflow
import cn.fenririx.confession.android.data.Friend
import java.util.Locale

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.SocialRelationshipFlowRowContent(
    selectedFriendId: MutableState<String?>,
    friends: State<List<Friend>>
) {
    // Chip that clears the friend filter
    FilterChip(
        selected = selectedFriendId.value == null,
        onClick = { selectedFriendId.value = null },
        label = { Text(uiText("allFriends")) }
    )
    // Sorting on the root-locale lowercase name keeps the order independent of case and device
    // locale, so "Bob" and "alice" come out as alice, then Bob.
    friends.value.sortedBy { it: Friend -> it.name.lowercase(Locale.ROOT) }.forEach { friend: Friend ->
        FilterChip(
            selected = selectedFriendId.value == friend.id,
            onClick = { selectedFriendId.value = friend.id },
            label = {
                Text(
                    text = friend.name,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        )
    }
}
