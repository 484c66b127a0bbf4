/*
 * Renders a text button showing the "cancel" UI text; clicking it calls the supplied onBack
 * callback directly.
 */
package cn.fenririx.confession.android

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class FriendEditorCancelButton(
    private val onBack: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = onBack,
            content = { Text(uiText("cancel")) }
        )
    }
}
