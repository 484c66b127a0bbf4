/*
 * Shows one moment, picked by the entry's momentId argument, with the root state's user profile
 * and both view models. Profile taps push new navigation entries, and back pops one entry.
 */
package cn.fenririx.confession.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.fenririx.confession.android.ui.ChatsViewModel
import cn.fenririx.confession.android.ui.MomentsViewModel
import cn.fenririx.confession.android.ui.RootUiState

internal class MomentDetailDestination(
    private val chatsViewModel: ChatsViewModel,
    private val momentsViewModel: MomentsViewModel,
    private val rootState: State<RootUiState>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        MomentDetailScreen(
            userProfile = rootState.value.preferences.userProfile,
            chatsViewModel = chatsViewModel,
            momentsViewModel = momentsViewModel,
            momentId = backStack.arguments?.getString("momentId").orEmpty(),
            onOpenFriendProfile = { personaId -> navController.navigate("friendProfile/$personaId") },
            onOpenSelfProfile = { navController.navigate("selfProfile") },
            onBack = { navController.popBackStack() },
        )
    }
}
