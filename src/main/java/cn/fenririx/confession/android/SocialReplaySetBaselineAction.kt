package cn.fenririx.confession.android

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

import cn.fenririx.confession.android.data.LiveSocialQaBaselineComparison
import cn.fenririx.confession.android.data.LiveSocialQaSuiteReport

/** 设定基线. */
internal fun SocialReplaySetBaselineAction(
    liveSocialQaBaselineStore: SharedPreferences,
    liveSocialQaReport: MutableState<LiveSocialQaSuiteReport?>,
    liveSocialQaBaselineReport: MutableState<LiveSocialQaSuiteReport?>,
    liveSocialQaComparison: MutableState<LiveSocialQaBaselineComparison?>
): () -> Unit = {
    setLiveSocialQaBaseline(liveSocialQaBaselineStore, liveSocialQaReport, liveSocialQaBaselineReport, liveSocialQaComparison)
}
