package cn.fenririx.confession.android.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ConfessionRepository.refreshWallet() {
    val token = requireToken()
    val wallet = withContext(Dispatchers.IO) { api.getWallet(token) }
    applyWalletSnapshotForToken(token, wallet)
}
