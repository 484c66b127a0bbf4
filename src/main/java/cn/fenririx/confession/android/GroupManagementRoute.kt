/*
 * Shows the group management screen with the chats view model and a back callback. It takes no
 * arguments from the entry.
 */
package cn.fenririx.confession.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.fenririx.confession.android.ui.ChatsViewModel

internal class GroupManagementRoute(
    private val chatsViewModel: ChatsViewModel,
    private val navController: NavHostController,
) {

    /**
     * The scope and entry parameters are never read; the suppression silences the unused warnings.
     */
    @Composable
    @Suppress("unused")
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        GroupManagementScreen(
            chatsViewModel = chatsViewModel,
            onBack = GroupManagementBackAction(navController),
        )
    }
}
