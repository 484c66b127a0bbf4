/*
 * Registers the "socialRelationshipDebug" route, showing SocialRelationshipDebugScreen with a back
 * action that pops the stack.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import cn.fenririx.confession.android.ui.ChatsViewModel

/**
 * The ChatsViewModel comes from the caller, so every route given the same instance shares it.
 */
fun NavGraphBuilder.socialRelationshipDebugScreen(navController: NavHostController, chatsViewModel: ChatsViewModel) {
    composable("socialRelationshipDebug") {
        SocialRelationshipDebugScreen(viewModel = chatsViewModel, onBackClick = { navController.popBackStack() })
    }
}
