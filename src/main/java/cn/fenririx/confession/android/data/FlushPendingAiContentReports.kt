package cn.fenririx.confession.android.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends each queued report once; only the sent ones leave the queue, by id, so reports queued
 * meanwhile stay. Without a session everything stays queued.
 */
suspend fun ConfessionRepository.flushPendingAiContentReports() {
    val pending = preferences.snapshot().runtime.pendingAiContentReports
    if (pending.isEmpty()) return
    val token = _sessionState.value?.token ?: return
    val sentIds = withContext(Dispatchers.IO) {
        pending.filter { report -> runCatching { api.submitAiContentReport(token, report) }.isSuccess }
            .mapTo(HashSet()) { it.id }
    }
    if (sentIds.isEmpty()) return
    preferences.updateRuntime { runtime ->
        runtime.copy(pendingAiContentReports = runtime.pendingAiContentReports.filterNot { it.id in sentIds })
    }
}
