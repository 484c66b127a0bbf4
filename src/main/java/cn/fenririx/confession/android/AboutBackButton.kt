/*
 * Builds, without drawing it, a composable lambda with a back-arrow icon button that runs onBack
 * when tapped.
 */
package cn.fenririx.confession.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

fun AboutBackButton(onBack: () -> Unit) = @Composable {
    IconButton(onClick = onBack) {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = uiText("back"),
            tint = appMutedText
        )
    }
}
