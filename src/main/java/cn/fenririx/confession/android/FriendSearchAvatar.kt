/*
 * Draws the 50 dp avatar for a friend search hit. The friend's name is passed to AvatarImage as
 * fallbackText.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class FriendSearchAvatar(
    private val hit: FriendSearchHit
) {
    @Composable
    operator fun invoke() {
        AvatarImage(
            avatar = hit.friend.avatar,
            fallbackText = hit.friend.name,
            modifier = Modifier.size(50.dp)
        )
    }
}
