/*
 * Sends the registration request on the IO dispatcher and returns the API's challenge; unlike
 * login, it stores no token or session.
 */
package cn.fenririx.confession.android.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ConfessionRepository.startRegister(email: String, password: String, nickname: String?): AuthChallenge = withContext(Dispatchers.IO) { api.startRegister(email, password, nickname) }
