/*
 * Packages the friend-draft editor call as a function object, so it can be passed wherever a
 * (GenerateFriendDraft) -> Unit callback is expected. Every draft still goes through one
 * pending-drafts map and nav controller.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.NavHostController
import cn.fenririx.confession.android.data.GenerateFriendDraft

internal class OpenFriendDraftEditorAction(
    private val pendingFriendDrafts: SnapshotStateMap<String, GenerateFriendDraft>,
    private val navController: NavHostController,
) : (GenerateFriendDraft) -> Unit {
    override fun invoke(draft: GenerateFriendDraft) {
        openFriendDraftEditor(
            pendingFriendDrafts = pendingFriendDrafts,
            navController = navController,
            draft = draft,
        )
    }
}
