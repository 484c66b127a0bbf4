/*
 * Draws the label of a generate button as a row whose children are spaced 8 dp apart and centred
 * vertically. While generation runs, a small white spinner sits beside the text, and the text
 * switches among three localized strings. The RowScope argument is accepted but never used, so the
 * label builds its own inner Row.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.GenerateFriendDraft

internal class GenerateFriendsButtonLabel(
    private val isGenerating: Boolean,
    private val generated: List<GenerateFriendDraft>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            if (isGenerating) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            }
            Text(
                when {
                    isGenerating -> uiText("generating")
                    generated.isEmpty() -> uiText("generateFourCandidates")
                    else -> uiText("regenerate")
                },
            )
        }
    }
}
