package cn.fenririx.confession.android.data

suspend fun startLogin(repository: ConfessionRepository, email: String, password: String): Pair<AuthChallenge, SessionSnapshot?> {
    val response = repository.api.startLogin(email, password)
    // A session is only present when login completes without a further challenge
    response.second?.let { session: SessionSnapshot ->
        repository.preferences.setAuthToken(session.token)
        repository._sessionState.value = session
    }
    // Returned unchanged, whether or not a session was stored.
    return response
}
