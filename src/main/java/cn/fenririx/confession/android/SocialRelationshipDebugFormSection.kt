/*
 * Wraps the live social QA debug panel in a titled form section for a lazy list item. Every
 * argument passes unchanged to SocialRelationshipDebugSection, so the report, baseline and
 * comparison states it receives are shared with that callee and with any other holders.
 */
package cn.fenririx.confession.android

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cn.fenririx.confession.android.data.AppPreferencesSnapshot
import cn.fenririx.confession.android.data.LiveSocialQaBaselineComparison
import cn.fenririx.confession.android.data.LiveSocialQaSuiteReport

/**
 * Extends LazyItemScope, so it can only be called from a lazy list item's content. The three label
 * strings are passed through as given rather than resolved here.
 */
@Composable
internal fun LazyItemScope.SocialRelationshipDebugFormSection(
    preferences: State<AppPreferencesSnapshot>,
    liveSocialQaReport: MutableState<LiveSocialQaSuiteReport?>,
    liveSocialQaBaselineReport: MutableState<LiveSocialQaSuiteReport?>,
    liveSocialQaComparison: MutableState<LiveSocialQaBaselineComparison?>,
    liveSocialQaBaselineStore: SharedPreferences,
    context: Context,
    liveSocialQaExportLabel: String,
    liveSocialQaSectionLabel: String,
    liveSocialQaExportComparisonLabel: String
) {
    // The title comes from uiText with a fixed key, apart from the liveSocialQaSectionLabel
    // argument passed below.
    IosFormSection(title = uiText("liveSocialQaSection")) {
        SocialRelationshipDebugSection(
            preferences = preferences,
            liveSocialQaReport = liveSocialQaReport,
            liveSocialQaBaselineReport = liveSocialQaBaselineReport,
            liveSocialQaComparison = liveSocialQaComparison,
            liveSocialQaBaselineStore = liveSocialQaBaselineStore,
            context = context,
            liveSocialQaExportLabel = liveSocialQaExportLabel,
            liveSocialQaSectionLabel = liveSocialQaSectionLabel,
            liveSocialQaExportComparisonLabel = liveSocialQaExportComparisonLabel
        )
    }
}
