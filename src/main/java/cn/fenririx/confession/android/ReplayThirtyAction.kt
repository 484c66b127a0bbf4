/*
 * Bundles the friends, group chats and preferences state holders with a writable report slot into
 * a no-argument callback. When invoked, the callback calls runReplay with the fixed count 30.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cn.fenririx.confession.android.data.AppPreferencesSnapshot
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.GroupChat
import cn.fenririx.confession.android.data.SocialSystemTuningReport

internal class ReplayThirtyAction(
    private val friendsState: State<List<Friend>>,
    private val groupChatsState: State<List<GroupChat>>,
    private val preferencesState: State<AppPreferencesSnapshot>,
    private val socialSystemTuningReport: MutableState<SocialSystemTuningReport?>
) : () -> Unit {
    override fun invoke() {
        // The State holders are passed, not their current values. The only difference from
        // ReplaySevenAction is the count, 30 here instead of 7.
        runReplay(
            friendsState,
            groupChatsState,
            preferencesState,
            socialSystemTuningReport,
            30
        )
    }

}
