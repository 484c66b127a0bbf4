/*
 * Draws a text button labelled with the text that uiText returns for "back", which calls onBack
 * when pressed; it takes a RowScope so it can be placed inside a row.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class ChatSearchBackButton(
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        TextButton(
            onClick = onBack,
            content = { Text(uiText("back")) }
        )
    }
}
