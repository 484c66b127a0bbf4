/*
 * Wraps the caller's back callback in an icon button that shows a back arrow.
 */
package cn.fenririx.confession.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class MomentDetailScreenBackButton(
    private val onBack: Function0<Unit>,
) {
    @Composable
    operator fun invoke() {
        // The auto-mirrored arrow flips in right-to-left layouts, and the content description lets
        // screen readers announce the button.
        IconButton(
            onClick = onBack,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = uiText("back")) },
        )
    }
}
