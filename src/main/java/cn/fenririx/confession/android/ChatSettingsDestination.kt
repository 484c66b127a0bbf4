/*
 * Shows the chat settings screen for the friend named by the back-stack entry's friendId argument,
 * with back popping the stack and search opening the chat search route.
 */
package cn.fenririx.confession.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.fenririx.confession.android.ui.ChatsViewModel

internal class ChatSettingsDestination(private val chatsViewModel: ChatsViewModel,private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        // A missing arguments bundle or missing friendId gives an empty id, never null.
        val friendId = backStack.`arguments`?.getString("friendId").orEmpty()
        ChatSettingsScreen(
            chatsViewModel = chatsViewModel,
            friendId = friendId,
            onBack = ChatSettingsBack(navController),
            onOpenSearch = OpenChatSearch(navController))
    }
}
