/*
 * Renders the describe-person screen for one navigation entry. Its back action pops a single
 * entry, and its draft callback goes to openFriendDraftEditor. The pending-drafts map and nav
 * controller are fixed at construction, so every draft the screen emits passes through that same
 * map and controller.
 */
package cn.fenririx.confession.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.fenririx.confession.android.data.GenerateFriendDraft
import cn.fenririx.confession.android.ui.ExploreViewModel

internal class DescribePersonDestination(
    private val exploreViewModel: ExploreViewModel,
    private val navController: NavHostController,
    private val pendingFriendDrafts: SnapshotStateMap<String, GenerateFriendDraft>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        DescribePersonScreen(
            viewModel = exploreViewModel,
            onBack = { navController.popBackStack() },
            onOpenDraftEditor = { draft ->
                openFriendDraftEditor(
                    pendingFriendDrafts = pendingFriendDrafts,
                    navController = navController,
                    draft = draft,
                )
            },
        )
    }
}
