/*
 * Builds the self profile screen for a back stack entry from shared view models and the root UI
 * state. The user profile and the signatures both come from the preferences inside rootState. Its
 * callbacks pop the back stack or open the detail route of a chosen moment.
 */
package cn.fenririx.confession.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.fenririx.confession.android.ui.ExploreViewModel
import cn.fenririx.confession.android.ui.MomentsViewModel
import cn.fenririx.confession.android.ui.RootUiState
import cn.fenririx.confession.android.ui.SettingsViewModel

internal class SelfProfileComposable(
    private val momentsViewModel: MomentsViewModel,
    private val exploreViewModel: ExploreViewModel,
    private val settingsViewModel: SettingsViewModel,
    private val rootState: State<RootUiState>,
    private val navController: NavHostController
) {
        @Composable
        operator fun invoke(
            scope: AnimatedContentScope,
            entry: NavBackStackEntry
        ) {
            // rootState.value is read during composition, so a change to the root state recomposes
            // this call and passes the fresh profile and signatures.
            SelfProfileScreen(
                user = rootState.value.preferences.userProfile,
                signatures = rootState.value.preferences.runtime.signatures,
                momentsViewModel = momentsViewModel,
                exploreViewModel = exploreViewModel,
                settingsViewModel = settingsViewModel,
                onBack = PopBackFromSelfProfile(navController),
                onOpenMomentDetail = NavigateToMomentDetail(navController)
            )
        }
    }
