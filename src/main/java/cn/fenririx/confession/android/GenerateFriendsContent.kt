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
        GenerateFriendsScreen(
            exploreViewModel,
            { draft ->
                // Keep the generated draft so the previous screen can pick it up
                pendingFriendDrafts[draft.id] = draft
                // The draft is stored before popping, so it is already in the map when the
                // previous screen resumes; a draft with an existing id replaces the earlier one.
                navController.popBackStack()
            },
            { navController.popBackStack() }
        )
    }
}
