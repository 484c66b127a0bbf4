/*
 * Renders a stateless settings section with two tappable rows, each calling one of the caller's
 * callbacks, so navigation stays with the caller. As a LazyItemScope extension it can only be
 * called inside a lazy list item.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.SettingsTabAboutItem(
    onOpenAbout: () -> Unit,
    onOpenContactUs: () -> Unit
) {
    // The section header and the first row both use the "about" key, so they show the same uiText
    // result.
    IosFormSection(uiText("about")) {
        IosFormRow(title = uiText("about"), icon = Icons.Default.Info, onClick = onOpenAbout, trailing = { Icon(Icons.Default.ChevronRight, contentDescription = null) })
        IosFormDivider()
        IosFormRow(title = uiText("contactUs"), icon = Icons.Default.Email, onClick = onOpenContactUs, trailing = { Icon(Icons.Default.ChevronRight, contentDescription = null) })
    }
}
