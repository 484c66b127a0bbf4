/*
 * Builds the app's root screen state and drives the sign-in dialog. Five repository flows are
 * merged into one cached UI state. The dialog and a single pending toast message are held in local
 * state flows that only this class writes. Sign-in runs in two steps through submitAuth. The first
 * call starts a login or registration and stores the returned challenge. The second call sends the
 * verification code for that challenge. Every dialog update replaces the whole state with a copy,
 * so the last write wins.
 */
package cn.fenririx.confession.android.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.fenririx.confession.android.data.ConfessionRepository
import cn.fenririx.confession.android.data.localizedUiText
import cn.fenririx.confession.android.data.logoutToGuest
import cn.fenririx.confession.android.data.onAppForeground
import cn.fenririx.confession.android.data.refreshWallet
import cn.fenririx.confession.android.data.reportAiContent
import cn.fenririx.confession.android.data.startLogin
import cn.fenririx.confession.android.data.startRegister
import cn.fenririx.confession.android.data.verifyLogin
import cn.fenririx.confession.android.data.verifyRegister
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class RootViewModel(
    private val repository: ConfessionRepository,
) : ViewModel() {
    /**
     * Emits a new RootUiState whenever any of the five flows changes. Until the first combined
     * value arrives, the value is the default RootUiState(). WhileSubscribed(5_000) keeps the
     * upstream flows collected for five seconds after the last subscriber leaves, so a quick
     * resubscribe does not restart them.
     */
    val uiState = combine(
        repository.isBootstrapping,
        repository.preferencesFlow,
        repository.sessionState,
        repository.billingPackages,
        repository.lastOrderStatus,
    ) { isBootstrapping, preferences, session, packages, lastOrderStatus ->
        RootUiState(
            isBootstrapping = isBootstrapping,
            preferences = preferences,
            session = session,
            billingPackages = packages,
            lastOrderStatus = lastOrderStatus,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), RootUiState())

    /**
     * openLogin, toggleAuthMode and the submit paths replace this value with copies. dismissAuth
     * resets it to the same default it starts with.
     */
    private val _authDialog = MutableStateFlow(AuthDialogState())
    val authDialog: StateFlow<AuthDialogState> = _authDialog.asStateFlow()

    /**
     * Holds at most one message. A StateFlow skips a value equal to its current one, so a repeated
     * message is only seen again after consumeToast has reset this to null.
     */
    private val _toastEvents = MutableStateFlow<String?>(null)
    val toastEvents: StateFlow<String?> = _toastEvents.asStateFlow()

    /**
     * Collects for the whole life of viewModelScope. Each repository event overwrites any message
     * that has not yet been consumed.
     */
    init {
        viewModelScope.launch {
            repository.events.collect { message ->
                _toastEvents.value = message
            }
        }
    }

    /**
     * The UI calls this after showing the toast, so the next message, even an identical one, is
     * emitted again.
     */
    fun consumeToast() {
        _toastEvents.value = null
    }

    fun openLogin(register: Boolean = false) {
        _authDialog.value = AuthDialogState(isVisible = true, isRegisterMode = register)
    }

    fun dismissAuth() {
        _authDialog.value = AuthDialogState()
    }

    /**
     * Each default reads the current dialog state, so callers pass only the fields that changed.
     * The emailOrPhone argument is stored in the email field. Any edit clears the shown error.
     */
    fun updateAuthFields(
        emailOrPhone: String = _authDialog.value.email,
        password: String = _authDialog.value.password,
        confirmPassword: String = _authDialog.value.confirmPassword,
        nickname: String = _authDialog.value.nickname,
        code: String = _authDialog.value.code,
    ) {
        _authDialog.value = _authDialog.value.copy(
            email = emailOrPhone,
            password = password,
            confirmPassword = confirmPassword,
            nickname = nickname,
            code = code,
            errorMessage = null,
        )
    }

    /**
     * Switching mode drops the challenge, the code and the confirmation. The user starts the other
     * flow from its credentials step, while email, password and nickname are kept.
     */
    fun toggleAuthMode() {
        _authDialog.value = _authDialog.value.copy(
            isRegisterMode = !_authDialog.value.isRegisterMode,
            pendingChallenge = null,
            code = "",
            confirmPassword = "",
            errorMessage = null,
        )
    }

    /**
     * Returns to the credentials step and keeps the entered credentials, so resubmitting starts a
     * fresh challenge.
     */
    fun backToAuthCredentials() {
        _authDialog.value = _authDialog.value.copy(
            pendingChallenge = null,
            code = "",
            errorMessage = null,
            isSubmitting = false,
        )
    }

    fun acceptPrivacy() {
        launchRepositoryAction(repository) {
            repository.acceptPrivacy()
        }
    }

    fun setLanguage(language: String) {
        launchRepositoryAction(repository) {
            repository.setLanguage(language)
        }
    }

    fun setAppearance(appearance: String) {
        launchRepositoryAction(repository) {
            repository.setAppearance(appearance)
        }
    }

    /**
     * Validates synchronously before launching, so invalid input never reaches the repository.
     */
    fun submitAuth() {
        val state = _authDialog.value
        val validationError = validateAuthState(state)
        if (validationError != null) {
            _authDialog.value = state.copy(errorMessage = validationError, isSubmitting = false)
            return
        }
        // The state captured above is the base for every later copy. Edits made while the request
        // is running are replaced when the result arrives.
        viewModelScope.launch {
            _authDialog.value = state.copy(isSubmitting = true, errorMessage = null)
            runCatching {
                val challenge = state.pendingChallenge
                // When a challenge is pending, this call is the verification step. The code is
                // trimmed, so " 123456 " is sent as "123456".
                if (challenge != null) {
                    if (state.isRegisterMode) {
                        repository.verifyRegister(challenge.challengeId, state.code.trim())
                    } else {
                        repository.verifyLogin(challenge.challengeId, state.code.trim())
                    }
                    // On verification success the whole dialog state is reset, which also hides
                    // it.
                    dismissAuth()
                } else if (state.isRegisterMode) {
                    val newChallenge = repository.startRegister(
                        email = state.email.trim(),
                        password = state.password,
                        nickname = state.nickname.ifBlank { null },
                    )
                    // Registration always needs a code. The dialog moves to the code step with an
                    // empty code field.
                    _authDialog.value = state.copy(
                        pendingChallenge = newChallenge,
                        code = "",
                        isSubmitting = false,
                        errorMessage = null,
                    )
                } else {
                    // startLogin returns a pair. A challenge means a code is required, and a
                    // snapshot means the login finished directly.
                    val (newChallenge, snapshot) = repository.startLogin(
                        email = state.email.trim(),
                        password = state.password,
                    )
                    // The challenge is checked first, so if both values are non-null the code step
                    // wins.
                    when {
                        newChallenge != null -> {
                            _authDialog.value = state.copy(
                                pendingChallenge = newChallenge,
                                code = "",
                                isSubmitting = false,
                                errorMessage = null,
                            )
                        }

                        snapshot != null -> {
                            dismissAuth()
                        }
                    }
                }
            }.onFailure { error ->
                _authDialog.value = state.copy(isSubmitting = false, errorMessage = authErrorMessage(error))
            }
        }
    }

    /**
     * Switches the session to guest through the repository. The dialog closes only if that
     * succeeds.
     */
    fun loginAsGuest() {
        val state = _authDialog.value
        viewModelScope.launch {
            _authDialog.value = state.copy(isSubmitting = true, errorMessage = null)
            runCatching {
                repository.logoutToGuest()
            }.onSuccess {
                dismissAuth()
            }.onFailure { error ->
                _authDialog.value = state.copy(isSubmitting = false, errorMessage = authErrorMessage(error))
            }
        }
    }

    /**
     * Does nothing when no challenge is pending. Resending only applies to the code step.
     */
    fun resendAuthCode() {
        val state = _authDialog.value
        if (state.pendingChallenge == null) return
        // Validate the credentials only; the verification code is not needed to request a new one.
        val validationError = validateAuthState(state.copy(pendingChallenge = null))
        if (validationError != null) {
            _authDialog.value = state.copy(errorMessage = validationError, isSubmitting = false)
            return
        }
        viewModelScope.launch {
            _authDialog.value = state.copy(isSubmitting = true, errorMessage = null)
            // The register branch pairs its challenge with null, so both branches yield a
            // (challenge, snapshot) pair for onSuccess to destructure.
            runCatching {
                if (state.isRegisterMode) {
                    repository.startRegister(
                        email = state.email.trim(),
                        password = state.password,
                        nickname = state.nickname.ifBlank { null },
                    ) to null
                } else {
                    repository.startLogin(state.email.trim(), state.password)
                }
            }.onSuccess { (challenge, snapshot) ->
                when {
                    challenge != null -> {
                        _authDialog.value = state.copy(
                            pendingChallenge = challenge,
                            code = "",
                            isSubmitting = false,
                            errorMessage = null,
                        )
                    }

                    // In login mode a resend may finish the login without a code. In that case the
                    // dialog is closed.
                    snapshot != null -> {
                        dismissAuth()
                    }
                }
            }.onFailure { error ->
                _authDialog.value = state.copy(isSubmitting = false, errorMessage = authErrorMessage(error))
            }
        }
    }

    /**
     * Rules are checked in order and the first failure is returned. For example, in register mode
     * the password "abc12" returns passwordMinLength even if the confirmation differs. The code
     * must be exactly 6 characters after trimming, so "12345" fails. The password is not trimmed,
     * but a password of only spaces counts as blank.
     */
    private fun validateAuthState(state: AuthDialogState): String? {
        if (state.email.trim().isBlank()) return authText("inputEmail")
        if (state.password.isBlank()) return authText("inputPassword")
        if (state.pendingChallenge != null && state.code.trim().length != 6) {
            return authText("inputVerificationCode")
        }
        // Length and confirmation rules apply only when starting a registration, not to login or
        // to the code step.
        if (state.pendingChallenge == null && state.isRegisterMode) {
            if (state.password.length < 6) return authText("passwordMinLength")
            if (state.password != state.confirmPassword) return authText("passwordMismatch")
        }
        return null
    }

    /**
     * A null or blank exception message falls back to the localized generic failure text.
     */
    private fun authErrorMessage(error: Throwable): String =
        error.message?.takeIf { it.isNotBlank() } ?: authText("authRequestFailed")

    /**
     * The language comes from uiState.value. Until the combined flow has emitted, that is the
     * language of the default RootUiState.
     */
    private fun authText(key: String): String =
        localizedUiText(key, uiState.value.preferences.appLanguage)

    fun logoutToGuest() {
        launchRepositoryAction(repository) {
            repository.logoutToGuest()
        }
    }

    fun onForeground() {
        launchRepositoryAction(repository) {
            repository.onAppForeground()
        }
    }

    /**
     * Failures go straight to the toast flow. A failure with a null message sets null, so no toast
     * is shown.
     */
    fun refreshWallet() {
        viewModelScope.launch {
            runCatching {
                repository.refreshWallet()
            }.onFailure { error ->
                _toastEvents.value = error.message
            }
        }
    }

    fun reportAiContent(
        source: String,
        contentId: String,
        contentText: String,
        contextLabel: String? = null,
    ) {
        launchRepositoryAction(repository) {
            repository.reportAiContent(
                source = source,
                contentId = contentId,
                contentText = contentText,
                contextLabel = contextLabel,
            )
        }
    }

    /**
     * Shows the text of the given key as the dialog's error, for sign-in ways that have no
     * service behind them.
     */
    fun showAuthError(key: String) {
        // Also clears isSubmitting, so the form can be submitted again.
        _authDialog.value = _authDialog.value.copy(errorMessage = authText(key), isSubmitting = false)
    }
}
