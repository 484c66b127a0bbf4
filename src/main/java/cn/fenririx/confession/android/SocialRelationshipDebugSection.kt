/*
 * Shows a debug panel for live social QA: a wrapping row of five buttons that start a quick or
 * full QA run, set a baseline, and export the report or the comparison, followed by status text
 * for whichever report, baseline and comparison are present. Three MutableState holders are shared
 * between the button actions and the text below, so any value an action stores there shows up on
 * the next recomposition. Reading those holders during composition also drives the buttons'
 * enabled flags.
 */
package cn.fenririx.confession.android

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.AppPreferencesSnapshot
import cn.fenririx.confession.android.data.LiveSocialQaBaselineComparison
import cn.fenririx.confession.android.data.LiveSocialQaSuiteReport

/**
 * The opt-in is for FlowRow. As a ColumnScope extension this can only be called inside a Column,
 * and the SharedPreferences store is handed only to the set-baseline action.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.SocialRelationshipDebugSection(
    preferences: State<AppPreferencesSnapshot>,
    liveSocialQaReport: MutableState<LiveSocialQaSuiteReport?>,
    liveSocialQaBaselineReport: MutableState<LiveSocialQaSuiteReport?>,
    liveSocialQaComparison: MutableState<LiveSocialQaBaselineComparison?>,
    liveSocialQaBaselineStore: SharedPreferences,
    context: Context,
    liveSocialQaExportLabel: String,
    liveSocialQaSectionLabel: String,
    liveSocialQaExportComparisonLabel: String,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // FlowRow moves buttons onto new lines when the width runs out, with 8dp gaps both within
        // and between lines.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedButton(
                // Re-created only when the preferences state object changes
                onClick = remember(preferences) {
                    // The State holder is passed rather than its value, so the action captures no
                    // snapshot of preferences taken at composition time.
                    SocialReplayQuickLiveQaAction(
                        preferences = preferences,
                        liveSocialQaReport = liveSocialQaReport,
                        liveSocialQaBaselineReport = liveSocialQaBaselineReport,
                        liveSocialQaComparison = liveSocialQaComparison,
                    )
                },
            ) { Text(uiText("liveSocialQa7d")) }
            // This is built the same way as the quick action, so both keep their instances across
            // recompositions until the preferences holder itself is replaced.
            OutlinedButton(
                onClick = remember(preferences) {
                    SocialReplayFullLiveQaAction(
                        preferences = preferences,
                        liveSocialQaReport = liveSocialQaReport,
                        liveSocialQaBaselineReport = liveSocialQaBaselineReport,
                        liveSocialQaComparison = liveSocialQaComparison,
                    )
                },
            ) { Text(uiText("liveSocialQa30d")) }
            // Unlike the two run actions this one is not remembered, so a new action with the
            // current arguments is built on every recomposition. It is enabled only while
            // liveSocialQaReport holds a value.
            OutlinedButton(
                onClick = SocialReplaySetBaselineAction(
                    liveSocialQaBaselineStore = liveSocialQaBaselineStore,
                    liveSocialQaReport = liveSocialQaReport,
                    liveSocialQaBaselineReport = liveSocialQaBaselineReport,
                    liveSocialQaComparison = liveSocialQaComparison,
                ),
                enabled = liveSocialQaReport.value != null,
            ) { Text(uiText("liveSocialQaSetBaseline")) }
            // The lambda passes the holder rather than a captured report, so the export reads the
            // value current at click time.
            OutlinedButton(
                onClick = {
                    exportLiveSocialQaReport(
                        context = context,
                        exportLabel = liveSocialQaExportLabel,
                        liveSocialQaReport = liveSocialQaReport,
                        sectionLabel = liveSocialQaSectionLabel,
                    )
                },
                enabled = liveSocialQaReport.value != null,
            ) { Text(uiText("liveSocialQaExport")) }
            // This depends on the comparison holder, not the report, so it can stay disabled while
            // a report exists.
            OutlinedButton(
                onClick = {
                    exportLiveSocialQaComparison(
                        context = context,
                        exportLabel = liveSocialQaExportComparisonLabel,
                        liveSocialQaComparison = liveSocialQaComparison,
                    )
                },
                enabled = liveSocialQaComparison.value != null,
            ) { Text(uiText("liveSocialQaExportComparison")) }
        }
        // For example, a passing report with 7 simulated days, 3 scenario reports and 0 violations
        // fills the status template with the passed text, 7, 3 and 0, in that order.
        liveSocialQaReport.value?.let { report ->
            Text(
                uiText(
                    "liveSocialQaStatus",
                    uiText(if (report.isPassing) "liveSocialQaPassed" else "liveSocialQaFailed"),
                    report.daysSimulated,
                    report.scenarioReports.size,
                    report.violations.size,
                ),
                color = appMutedText,
            )
            Text(
                uiText(
                    "liveSocialQaCoverage",
                    report.coverage.groupChatSceneCount,
                    report.coverage.momentSceneCount,
                    report.coverage.privateActionCount,
                    report.coverage.offscreenActionCount,
                ),
                color = appMutedText,
            )
            // The three maximum values and the leak count go into the template unformatted.
            Text(
                uiText(
                    "liveSocialQaRisk",
                    report.maxSpamPressure,
                    report.maxRepetitionPressure,
                    report.maxRepairLagRisk,
                    report.internalLeakCount,
                ),
                color = appMutedText,
            )
        }
        // Days come before the pass/fail text here, the reverse of the status line's order, so
        // each template must match its own argument order.
        liveSocialQaBaselineReport.value?.let { baseline ->
            Text(
                uiText(
                    "liveSocialQaBaseline",
                    baseline.daysSimulated,
                    uiText(if (baseline.isPassing) "liveSocialQaPassed" else "liveSocialQaFailed"),
                ),
                color = appMutedText,
            )
        }
        // Only the verdict and the sizes of the three lists are shown, not their contents.
        liveSocialQaComparison.value?.let { comparison ->
            Text(
                uiText(
                    "liveSocialQaComparison",
                    comparison.verdict,
                    comparison.newRisks.size,
                    comparison.fixedRisks.size,
                    comparison.thresholdChanges.size,
                ),
                color = appMutedText,
            )
        }
    }
}
