package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import cn.fenririx.confession.android.ui.AuthDialogState
import cn.fenririx.confession.android.ui.RootViewModel

/**
 * Login and registration by email: the credentials, then the emailed code once a challenge is
 * pending. Nothing shows while the state is null or hidden.
 *
 * Google, Apple and phone sign-in have no service behind them and no text in the app's tables, so
 * the dialog offers no button for them; their callbacks only set the dialog's error. Guest login,
 * dismissing, resending the code, going back to the credentials and the nickname have no slot in
 * the call, so they go to the activity's RootViewModel, the one the app shell created.
 */
@Composable
internal fun AuthDialog(
    authDialogState: AuthDialogState?,
    onAuthenticationModeChange: () -> Unit,
    onGoogleLogin: () -> Unit,
    onAppleLogin: () -> Unit,
    onPhoneCodeRequest: () -> Unit,
    onEmailLogin: () -> Unit,
    onEmailRegister: () -> Unit,
    onPhoneChange: (String) -> Unit,
    onEmailChange: (String) -> Unit,
    onPassword: (String) -> Unit,
    onRegisterPassword: (String) -> Unit,
    onCode: (String) -> Unit,
) {
    val state = authDialogState?.takeIf { it.isVisible } ?: return
    val rootViewModel: RootViewModel = viewModel()
    val challenge = state.pendingChallenge
    AlertDialog(
        onDismissRequest = DismissAuthAction(rootViewModel),
        title = { Text(uiText(if (state.isRegisterMode) "register" else "login")) },
        text = {
            // The dialog has its own window, so its focus is cleared from inside it.
            val clearInputFocus = rememberClearInputFocusAction()
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .clearFocusOnOutsideTap(clearInputFocus),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (challenge == null) {
                    OutlinedTextField(
                        value = state.email,
                        onValueChange = onEmailChange,
                        label = { Text(uiText("email")) },
                        placeholder = { Text(uiText("inputEmail")) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = state.password,
                        onValueChange = onPassword,
                        label = { Text(uiText("password")) },
                        placeholder = { Text(uiText(if (state.isRegisterMode) "passwordMinLength" else "inputPassword")) },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    if (state.isRegisterMode) {
                        OutlinedTextField(
                            value = state.confirmPassword,
                            onValueChange = onRegisterPassword,
                            label = { Text(uiText("inputPasswordAgain")) },
                            singleLine = true,
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            modifier = Modifier.fillMaxWidth(),
                        )
                        OutlinedTextField(
                            value = state.nickname,
                            onValueChange = { rootViewModel.updateAuthFields(nickname = it) },
                            label = { Text(uiText("nicknameOptional")) },
                            placeholder = { Text(uiText("inputNickname")) },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                } else {
                    Text(uiText("codeSentTo", challenge.email), color = appMutedText)
                    OutlinedTextField(
                        value = state.code,
                        onValueChange = onCode,
                        label = { Text(uiText("verifyCode")) },
                        placeholder = { Text(uiText("inputVerificationCode")) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    TextButton(onClick = ResendAuthCodeAction(rootViewModel), enabled = !state.isSubmitting) {
                        Text(uiText("resendCode"))
                    }
                }
                state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                TextButton(onClick = LoginAsGuestAction(rootViewModel), enabled = !state.isSubmitting) {
                    Text(uiText("guestLogin"))
                }
            }
        },
        confirmButton = {
            Button(
                onClick = AuthDialogSubmitAction(
                    rememberClearInputFocusAction(),
                    if (state.isRegisterMode) onEmailRegister else onEmailLogin,
                ),
                enabled = !state.isSubmitting,
            ) { AuthDialogSubmitContent(state) }
        },
        dismissButton = {
            // With a challenge pending the toggle reads "cancel" and returns to the credentials.
            TextButton(
                onClick = if (challenge != null) BackToAuthCredentialsAction(rootViewModel) else onAuthenticationModeChange,
                enabled = !state.isSubmitting,
            ) { AuthDialogToggleContent(state) }
        },
    )
}
