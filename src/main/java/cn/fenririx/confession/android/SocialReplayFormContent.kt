/*
 * Lays out the social replay form as a padded column. A row of two outlined buttons comes first,
 * with click handlers built by ReplaySevenAction and ReplayThirtyAction. When a tuning report
 * exists, three muted text lines follow with its scores and recommended settings, plus a button
 * whose handler comes from ApplyRecommendedTuningAction. Both replay actions get the same report
 * holder that this content reads. Only the apply action uses the view model.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.fenririx.confession.android.data.AppPreferencesSnapshot
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.GroupChat
import cn.fenririx.confession.android.data.SocialSystemTuningReport
import cn.fenririx.confession.android.ui.ChatsViewModel

/** Content of the social replay section: replay actions and the latest tuning report, if any. */
@Composable
internal fun SocialReplayFormContent(
    friends: State<List<Friend>>,
    groupChats: State<List<GroupChat>>,
    preferences: State<AppPreferencesSnapshot>,
    socialSystemTuningReport: MutableState<SocialSystemTuningReport?>,
    chatsViewModel: ChatsViewModel
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The State holders themselves are passed in, not their current values, along with the
        // report holder that the block below reads.
        val socialReplaySnapshotsRefresh = ReplaySevenAction(friends, groupChats, preferences, socialSystemTuningReport)

        val socialReplayFactoryBaseline = ReplayThirtyAction(friends, groupChats, preferences, socialSystemTuningReport)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each button's onClick is the lambda built above.
            OutlinedButton(onClick = socialReplaySnapshotsRefresh) { Text(uiText("刷新")) }
            OutlinedButton(onClick = socialReplayFactoryBaseline) { Text(uiText("重置基线")) }
        }

        // Reading the value inside the composable ties recomposition to this holder. Copying it to
        // a local val lets the null check below smart-cast it, which a MutableState property read
        // cannot.
        val socialSystemTuningReportForQa: SocialSystemTuningReport? = socialSystemTuningReport.value
        // While the report is null, none of the report text or the apply button is shown.
        if (socialSystemTuningReportForQa != null) {
            Text(
                uiText("socialReplayStability", socialSystemTuningReportForQa.stabilityScore),
                color = appMutedText
            )
            // The three pressure figures are passed as format arguments in this order.
            Text(
                uiText(
                    "socialReplayPressures",
                    socialSystemTuningReportForQa.spamPressure,
                    socialSystemTuningReportForQa.repetitionPressure,
                    socialSystemTuningReportForQa.repairLagRisk
                ),
                color = appMutedText
            )
            // The four normalized values of the recommended profile are passed in this order:
            // global cooldown, pair cooldown, repair cooldown, then max stored candidates.
            Text(
                uiText(
                    "socialReplayRecommendedTuning",
                    socialSystemTuningReportForQa.recommendedTuningProfile.normalizedGlobalCandidateCooldownHours,
                    socialSystemTuningReportForQa.recommendedTuningProfile.normalizedPairCandidateCooldownHours,
                    socialSystemTuningReportForQa.recommendedTuningProfile.normalizedRepairCooldownHours,
                    socialSystemTuningReportForQa.recommendedTuningProfile.normalizedMaxStoredCandidates
                ),
                color = appMutedText
            )
            // The action is built from the same captured report whose figures appear above.
            OutlinedButton(onClick = ApplyRecommendedTuningAction(chatsViewModel, socialSystemTuningReportForQa)) { Text(uiText("应用建议调参")) }
        }
    }
}
