package cn.fenririx.confession.android.data

import kotlinx.coroutines.flow.update

/**
 * A wallet that arrives after the session changed (logout, another login) belongs to the old
 * token and is dropped.
 */
internal fun ConfessionRepository.applyWalletSnapshotForToken(token: String, wallet: WalletSnapshot) {
    _sessionState.update { session ->
        if (session != null && session.token == token) session.copy(wallet = wallet) else session
    }
}
