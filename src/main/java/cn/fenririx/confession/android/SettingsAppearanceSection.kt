/*
 * Wraps caller content in an IosFormSection with 16dp padding on every side and adds nothing else.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A titled form section holding one padded control.
 */
@Composable
internal fun SettingsAppearanceSection(title: String, content: @Composable () -> Unit) {
    IosFormSection(title) {
        Box(Modifier.padding(16.dp)) { content() }
    }
}
