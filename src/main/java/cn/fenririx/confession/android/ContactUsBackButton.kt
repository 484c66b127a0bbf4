/*
 * Shows a back-arrow icon button that calls onBack when tapped. The auto-mirrored icon flips in
 * right-to-left layouts, and its accessibility label comes from uiText("back").
 */
package cn.fenririx.confession.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun ContactUsBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = uiText("back"))
    }
}
