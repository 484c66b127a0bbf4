package cn.fenririx.confession.android.data

/**
 * The user token is dropped before the guest session is requested, so a failed request leaves no
 * session rather than the old one.
 */
suspend fun ConfessionRepository.logoutToGuest() {
    preferences.setAuthToken(null)
    _sessionState.value = null
    startGuestSession()
}
