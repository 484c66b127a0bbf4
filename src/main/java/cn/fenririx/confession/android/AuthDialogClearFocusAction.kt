/*
 * Tap handler that ignores the tap position and only calls the supplied focus-clearing callback.
 */
package cn.fenririx.confession.android

import androidx.compose.ui.geometry.Offset

internal class AuthDialogClearFocusAction(
    private val clearInputFocus: () -> Unit
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        clearInputFocus()
    }
}
