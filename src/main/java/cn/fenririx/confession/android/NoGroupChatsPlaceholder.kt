/*
 * Shows the muted, padded noGroups text. It takes no input, so the caller decides when to show it.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun NoGroupChatsPlaceholder() {
    Text(uiText("noGroups"), color = appMutedText, modifier = Modifier.padding(16.dp))
}
