package cn.fenririx.confession.android.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A stored token is checked with /api/auth/me; a token the service refuses (4xx) is dropped, any
 * other failure keeps it for the next attempt. Without a session, a guest session starts only as
 * AuthBootstrapPolicy allows. Bootstrapping ends whatever the outcome, and a failure goes to the
 * user-action error reporting instead of escaping the repository's scope.
 */
internal suspend fun ConfessionRepository.restoreSession() {
    runCatching {
        val snapshot = preferences.snapshot()
        val storedSession = snapshot.authToken?.let { token ->
            try {
                withContext(Dispatchers.IO) { api.getSession(token) }
            } catch (refused: ApiException) {
                if (refused.code !in 400..499) throw refused
                preferences.setAuthToken(null)
                null
            }
        }
        when {
            storedSession != null -> _sessionState.value = storedSession
            // Any stored token was refused and dropped above, so none is left here.
            AuthBootstrapPolicy.shouldStartGuestSession(
                hasStoredAuthToken = false,
                hasAcceptedPrivacy = snapshot.privacyAccepted,
                isAutomatedTestRun = AuthBootstrapPolicy.isAutomatedTestRun(),
            ) -> startGuestSession()
        }
    }.onFailure(this::reportUserActionError)
    _isBootstrapping.value = false
}
