/*
 * Reads the friends, group chats and preferences states once and passes the stored social runtime
 * fields to runSocialSystemReplay. It writes the result only into socialSystemTuningReport, where
 * observers of that state see it. The work runs synchronously on the caller's thread, so a long
 * replay blocks that thread until it returns.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cn.fenririx.confession.android.data.AppPreferencesSnapshot
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.GroupChat
import cn.fenririx.confession.android.data.SocialSystemReplayConfig
import cn.fenririx.confession.android.data.SocialSystemTuningReport
import cn.fenririx.confession.android.data.runSocialSystemReplay

/**
 * Replays the social world for the given days from the current friends, group chats and runtime,
 * under the current cadence tuning, and shows the resulting report.
 */
internal fun runReplay(
    friendsState: State<List<Friend>>,
    groupChatsState: State<List<GroupChat>>,
    preferencesState: State<AppPreferencesSnapshot>,
    socialSystemTuningReport: MutableState<SocialSystemTuningReport?>,
    days: Int
) {
    // runtime is read once, so every field passed below comes from the same preferences snapshot.
    val runtime = preferencesState.value.runtime
    // startMillis is the wall clock at call time, so two runs over the same data start from
    // different moments. days reaches the replay only through SocialSystemReplayConfig.
    socialSystemTuningReport.value = runSocialSystemReplay(
        friends = friendsState.value,
        groupChats = groupChatsState.value,
        relationAxes = runtime.socialRelationAxes,
        episodes = runtime.socialRelationshipEpisodes,
        candidates = runtime.socialWorldCandidates,
        misunderstandings = runtime.socialWorldMisunderstandings,
        actionCandidates = runtime.socialActionCandidates,
        narratives = runtime.socialRelationshipNarratives,
        arcs = runtime.socialRelationshipArcs,
        cooldowns = runtime.socialMisunderstandingCooldowns,
        normDecisions = runtime.socialNormDecisions,
        debugTimeline = runtime.socialDebugTimeline,
        socialStyleProfiles = runtime.friendSocialStyleProfiles,
        lastCandidateAtMillis = runtime.socialWorldLastCandidateAt,
        startMillis = System.currentTimeMillis(),
        config = SocialSystemReplayConfig(days = days),
        tuningProfile = runtime.socialCadenceTuningProfile
    )
}
