/*
 * Shows the moment composer with the user's profile taken from the root UI state and both view
 * models passed through unchanged. Back pops one entry.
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

internal class MomentComposerDestination(
    private val chatsViewModel: ChatsViewModel,
    private val momentsViewModel: MomentsViewModel,
    private val rootState: State<RootUiState>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        MomentComposerScreen(
            userProfile = rootState.value.preferences.userProfile,
            chatsViewModel = chatsViewModel,
            momentsViewModel = momentsViewModel,
            onBack = { navController.popBackStack() },
        )
    }
}
