/*
 * Picks the auth dialog's toggle label. It shows cancel while a challenge is pending, and
 * otherwise offers a switch to the other mode.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import cn.fenririx.confession.android.ui.AuthDialogState

@Composable
internal fun RowScope.AuthDialogToggleContent(state: AuthDialogState) {
    Text(
        when {
            state.pendingChallenge != null -> uiText("cancel")
            state.isRegisterMode -> uiText("authToggleToLogin")
            else -> uiText("authToggleToRegister")
        }
    )
}
