package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import cn.fenririx.confession.android.data.AppPreferencesSnapshot
import cn.fenririx.confession.android.data.LiveSocialQaBaselineComparison
import cn.fenririx.confession.android.data.LiveSocialQaSuiteReport

/** Action that runs the live social QA with a span of 7. */
internal fun SocialReplayQuickLiveQaAction(
    preferences: State<AppPreferencesSnapshot>,
    liveSocialQaReport: MutableState<LiveSocialQaSuiteReport?>,
    liveSocialQaBaselineReport: MutableState<LiveSocialQaSuiteReport?>,
    liveSocialQaComparison: MutableState<LiveSocialQaBaselineComparison?>
): () -> Unit = {
    runLiveSocialQa(preferences, liveSocialQaReport, liveSocialQaBaselineReport, liveSocialQaComparison, 7)
}
