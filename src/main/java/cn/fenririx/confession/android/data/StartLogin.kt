package cn.fenririx.confession.android.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ConfessionRepository.startLogin(email: String, password: String): Pair<AuthChallenge?, SessionSnapshot?> {
    val response = withContext(Dispatchers.IO) { api.startLogin(email, password) }
    // A session is only present when login completes without a further challenge
    response.second?.let { session: SessionSnapshot ->
        preferences.setAuthToken(session.token)
        _sessionState.value = session
    }
    // Returned unchanged, whether or not a session was stored.
    return response
}
