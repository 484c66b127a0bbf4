/*
 * Suspends while it detects tap gestures and clears input focus on each tap through
 * AuthDialogClearFocusAction.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectTapToClearFocus(
    clearInputFocus: () -> Unit
) {
    detectTapGestures(
        onTap = AuthDialogClearFocusAction(clearInputFocus)
    )
}
