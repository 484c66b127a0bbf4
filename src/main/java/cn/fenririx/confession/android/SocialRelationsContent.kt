/*
 * Registers the "socialRelations" route, showing SocialRelationsScreen with a back action that
 * pops the stack.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import cn.fenririx.confession.android.ui.ChatsViewModel

/**
 * The ChatsViewModel comes from the caller, so every route given the same instance shares it.
 */
fun NavGraphBuilder.socialRelationsScreen(navController: NavHostController, chatsViewModel: ChatsViewModel) {
    composable("socialRelations") {
        SocialRelationsScreen(viewModel = chatsViewModel, onBackClick = { navController.popBackStack() })
    }
}
