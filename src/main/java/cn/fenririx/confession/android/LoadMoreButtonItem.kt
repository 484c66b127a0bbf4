/*
 * Draws a full-width button with rounded corners and a faint gray tint as a lazy list item. A
 * click raises the shared displayed count through IncreaseDisplayedCountAction. The list can then
 * show more entries.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class LoadMoreButtonItem(
    private val displayedCount: MutableState<Int>
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        // Keying remember on displayedCount keeps one click action across recompositions. A new
        // action is built only when a different state object is passed in.
        TextButton(
            onClick = remember(displayedCount) { IncreaseDisplayedCountAction(displayedCount) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .background(Color.Gray.copy(alpha = 0.1f), RoundedCornerShape(8.dp)),
            shape = RoundedCornerShape(8.dp),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            content = { Text(uiText("loadMore")) }
        )
    }
}
