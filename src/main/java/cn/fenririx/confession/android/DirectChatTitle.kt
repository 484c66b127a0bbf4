/*
 * Shows the friend's name as the chat title on one line, at most 180 dp wide, ellipsized when
 * longer.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Friend

internal class DirectChatTitle(
    private val friend: Friend,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = friend.name,
            modifier = Modifier.widthIn(max = 180.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
