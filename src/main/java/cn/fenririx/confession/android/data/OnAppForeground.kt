package cn.fenririx.confession.android.data

/**
 * Without a session (the start-up restore failed or was held back) the session is restored again;
 * with one, its wallet balance is refreshed.
 */
suspend fun ConfessionRepository.onAppForeground() {
    if (_sessionState.value == null) restoreSession() else refreshWallet()
}
