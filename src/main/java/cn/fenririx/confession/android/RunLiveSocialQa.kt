package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cn.fenririx.confession.android.data.AppPreferencesSnapshot
import cn.fenririx.confession.android.data.LiveSocialQaBaselineComparison
import cn.fenririx.confession.android.data.LiveSocialQaSuiteReport
import cn.fenririx.confession.android.data.compareLiveSocialQaBaseline
import cn.fenririx.confession.android.data.runLiveSocialQaGoldenSuite

/**
 * Runs the golden live QA suite for the given days under the current cadence tuning; with a
 * baseline set, the new report is also compared with it.
 */
internal fun runLiveSocialQa(
    preferences: State<AppPreferencesSnapshot>,
    liveSocialQaReport: MutableState<LiveSocialQaSuiteReport?>,
    liveSocialQaBaselineReport: MutableState<LiveSocialQaSuiteReport?>,
    liveSocialQaComparison: MutableState<LiveSocialQaBaselineComparison?>,
    days: Int
) {
    val report = runLiveSocialQaGoldenSuite(days = days, tuningProfile = preferences.value.runtime.socialCadenceTuningProfile)
    liveSocialQaReport.value = report
    liveSocialQaComparison.value = liveSocialQaBaselineReport.value?.let { baseline ->
        compareLiveSocialQaBaseline(baseline, report, System.currentTimeMillis())
    }
}
