/*
 * Wraps a tuning report as a no-argument callback that hands the report's recommended cadence
 * profile to the chats view model.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.SocialSystemTuningReport
import cn.fenririx.confession.android.ui.ChatsViewModel

internal class ApplyRecommendedTuningAction(
    private val chatsViewModel: ChatsViewModel,
    private val report: SocialSystemTuningReport
) : () -> Unit {
    override fun invoke() {
        chatsViewModel.applySocialCadenceTuningProfile(report.recommendedTuningProfile)
    }

}
