/*
 * Renders the auth dialog's submit button label, with a small progress spinner in front while a
 * submission is in progress.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.fenririx.confession.android.ui.AuthDialogState

@Composable
internal fun RowScope.AuthDialogSubmitContent(state: AuthDialogState) {
    // The spinner and its 8 dp gap appear only while submitting, and the label text stays visible
    // either way.
    if (state.isSubmitting) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp
        )
        Spacer(Modifier.width(8.dp))
    }
    Text(
        when {
            // Branch order matters because a pending challenge wins over the mode. Register mode
            // shows verifyAndRegister with a challenge and createAccount without one.
            state.pendingChallenge != null && state.isRegisterMode ->
                uiText("verifyAndRegister")
            state.pendingChallenge != null ->
                uiText("verifyAndLogin")
            state.isRegisterMode ->
                uiText("createAccount")
            else ->
                uiText("sendVerificationCode")
        }
    )
}
