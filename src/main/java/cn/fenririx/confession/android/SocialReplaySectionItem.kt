/*
 * Wraps SocialReplayFormContent in an IosFormSection whose title comes from the
 * socialReplaySection text key. All five parameters are forwarded unchanged.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import cn.fenririx.confession.android.data.AppPreferencesSnapshot
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.GroupChat
import cn.fenririx.confession.android.data.SocialSystemTuningReport
import cn.fenririx.confession.android.ui.ChatsViewModel

/** Social replay list item: the form section wrapping [SocialReplayFormContent]. */
@Composable
internal fun SocialReplaySectionItem(
    friends: State<List<Friend>>,
    groupChats: State<List<GroupChat>>,
    preferences: State<AppPreferencesSnapshot>,
    socialSystemTuningReport: MutableState<SocialSystemTuningReport?>,
    chatsViewModel: ChatsViewModel
) {
    IosFormSection(uiText("socialReplaySection")) {
        // The report holder remains owned by the caller, and this function keeps no state of its
        // own.
        SocialReplayFormContent(friends, groupChats, preferences, socialSystemTuningReport, chatsViewModel)
    }
}
