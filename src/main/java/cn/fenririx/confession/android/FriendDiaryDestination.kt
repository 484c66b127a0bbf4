/*
 * Shows the friend diary screen for the friendId argument of the back-stack entry, with back
 * popping the stack.
 */
package cn.fenririx.confession.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.fenririx.confession.android.ui.ChatsViewModel

internal class FriendDiaryDestination(private val chatsViewModel: ChatsViewModel,private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        // Without an arguments bundle or friendId, the screen gets an empty id rather than null.
        FriendDiaryScreen(
            viewModel = chatsViewModel,
            friendId = backStack.`arguments`?.getString("friendId").orEmpty(),
            onBack = FriendDiaryBack(navController))
    }
}
