/*
 * Composable back button for a bar, drawn as a text button with a back arrow that calls onBack
 * when tapped.
 */
package cn.fenririx.confession.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class ManageFriendsBackButton(
    private val onBack: () -> Unit
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The AutoMirrored arrow flips in right-to-left layouts, and the localized description
        // gives screen readers a label.
        TextButton(
            onClick = onBack,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = uiText("back")) }
        )
    }
}
