package cn.fenririx.confession.android

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.LiveSocialQaBaselineComparison
import cn.fenririx.confession.android.data.LiveSocialQaSuiteReport
import com.google.gson.Gson

/**
 * Makes the current report the baseline and keeps it in the store as JSON under "baseline"; the
 * old comparison no longer applies, so it is cleared. Does nothing without a report.
 */
internal fun setLiveSocialQaBaseline(
    liveSocialQaBaselineStore: SharedPreferences,
    liveSocialQaReport: MutableState<LiveSocialQaSuiteReport?>,
    liveSocialQaBaselineReport: MutableState<LiveSocialQaSuiteReport?>,
    liveSocialQaComparison: MutableState<LiveSocialQaBaselineComparison?>
) {
    val report = liveSocialQaReport.value ?: return
    liveSocialQaBaselineStore.edit().putString("baseline", Gson().toJson(report)).apply()
    liveSocialQaBaselineReport.value = report
    liveSocialQaComparison.value = null
}
