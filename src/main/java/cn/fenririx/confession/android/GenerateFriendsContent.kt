/*
 * Registers the "generateFriends" route and hands GenerateFriendsScreen the shared
 * ExploreViewModel, a draft action and a back action. The draft map is passed in rather than
 * created here, so its contents are not tied to this destination's composition.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import cn.fenririx.confession.android.data.GenerateFriendDraft
import cn.fenririx.confession.android.ui.ExploreViewModel

fun NavGraphBuilder.generateFriendsScreen(
    navController: NavHostController,
    exploreViewModel: ExploreViewModel,
    pendingFriendDrafts: SnapshotStateMap<String, GenerateFriendDraft>
) {
    composable("generateFriends") {
        // Arguments are positional, so their order must match the screen's parameters: view model,
        // draft action, then the back callback.
        GenerateFriendsScreen(
            exploreViewModel,
            // Adding a draft keeps it in pendingFriendDrafts and opens the friend editor with it.
            OpenFriendDraftEditorAction(pendingFriendDrafts, navController),
            { navController.popBackStack() }
        )
    }
}
