package cn.fenririx.confession.android.data

import java.util.UUID

/**
 * The report is queued in the runtime first, so one that cannot be sent now goes out with a later
 * flush (the background refresh flushes too).
 */
suspend fun ConfessionRepository.reportAiContent(source: String, contentId: String, contentText: String, contextLabel: String? = null) {
    val report = AiContentReport(
        id = UUID.randomUUID().toString(),
        source = source,
        contentId = contentId,
        contentText = contentText,
        reason = "user_report",
        contextLabel = contextLabel,
    )
    preferences.updateRuntime { runtime ->
        runtime.copy(pendingAiContentReports = runtime.pendingAiContentReports + report)
    }
    flushPendingAiContentReports()
}
