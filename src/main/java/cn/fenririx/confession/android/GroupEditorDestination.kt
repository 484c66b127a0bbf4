/*
 * Shows the group editor for the group named by the entry's groupId argument. Back pops one entry,
 * and deletion pops down to the tabs route.
 */
package cn.fenririx.confession.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.fenririx.confession.android.ui.ChatsViewModel

internal class GroupEditorDestination(
    private val chatsViewModel: ChatsViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        GroupEditorScreen(
            viewModel = chatsViewModel,
            groupId = backStack.arguments?.getString("groupId").orEmpty(),
            onBack = { navController.popBackStack() },
            // The deleted group's chat is left too, back to the tabs.
            onDeleted = { navController.popBackStack("tabs", inclusive = false) },
        )
    }
}
