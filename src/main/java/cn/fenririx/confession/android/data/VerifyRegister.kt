/*
 * Completes a registration challenge, then stores the session's token and publishes the session.
 */
package cn.fenririx.confession.android.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ConfessionRepository.verifyRegister(challengeId: String, code: String): SessionSnapshot {
    // A throw here leaves token and session state unchanged.
    val session = withContext(Dispatchers.IO) { api.verifyRegister(challengeId, code) }
    preferences.setAuthToken(session.token)
    _sessionState.value = session
    return session
}
