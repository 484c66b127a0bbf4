package cn.fenririx.confession.android.data

/**
 * Registration yields only a challenge; no token or session is stored here.
 */
suspend fun startRegister(repository: ConfessionRepository, email: String, password: String, nickname: String?): AuthChallenge = repository.api.startRegister(email, password, nickname)
