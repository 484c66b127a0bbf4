package cn.fenririx.confession.android

import android.content.Context
import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.LiveSocialQaSuiteReport
import com.google.gson.GsonBuilder

/**
 * Shares the current live QA report as indented JSON; does nothing without a report.
 */
internal fun exportLiveSocialQaReport(
    context: Context,
    exportLabel: String,
    liveSocialQaReport: MutableState<LiveSocialQaSuiteReport?>,
    sectionLabel: String
) {
    val report = liveSocialQaReport.value ?: return
    shareDebugJson(context, exportLabel, sectionLabel, GsonBuilder().setPrettyPrinting().create().toJson(report))
}
