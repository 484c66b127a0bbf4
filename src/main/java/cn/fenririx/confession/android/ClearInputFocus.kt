/*
 * Clears text input focus, either through a remembered action or through a modifier that runs that
 * action from detectTapToClearFocus inside a pointerInput block.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager

/**
 * The lambda is remembered per focus manager, so the same instance comes back on each
 * recomposition and pointerInput's key does not restart the gesture handler.
 */
@Composable
internal fun rememberClearInputFocusAction(): () -> Unit {
    val focusManager = LocalFocusManager.current
    return remember(focusManager) { { focusManager.clearFocus() } }
}

internal fun Modifier.clearFocusOnOutsideTap(clearInputFocus: () -> Unit): Modifier =
    pointerInput(clearInputFocus) { detectTapToClearFocus(clearInputFocus) }
