package cn.fenririx.confession.android

import android.net.Uri
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.NavHostController
import cn.fenririx.confession.android.data.GenerateFriendDraft

/**
 * Keeps the draft in pendingFriendDrafts under its key and opens the editor for a new friend,
 * which takes the draft out by the route's draftKey.
 */
internal fun openFriendDraftEditor(
    pendingFriendDrafts: SnapshotStateMap<String, GenerateFriendDraft>,
    navController: NavHostController,
    draft: GenerateFriendDraft,
) {
    val draftKey = GenerateFriendDraftKey(draft)
    pendingFriendDrafts[draftKey] = draft
    navController.navigate("friendEdit/new?draftKey=${Uri.encode(draftKey)}")
}
