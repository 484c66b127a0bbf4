/*
 * Shows the chat search screen for one back stack entry. It reads the friend id once and passes
 * that same value to the screen and to the open-message action. Picking a result then navigates to
 * that friend's chat.
 */
package cn.fenririx.confession.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.fenririx.confession.android.ui.ChatsViewModel

internal class ChatSearchRoute(
    private val chatsViewModel: ChatsViewModel,
    private val navController: NavHostController,
) {

    @Composable
    @Suppress("unused")
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // If the arguments bundle or the friendId key is missing, this yields an empty string
        // rather than null.
        val friendId = backStackEntry.arguments?.getString("friendId").orEmpty()
        ChatSearchScreen(
            chatsViewModel = chatsViewModel,
            friendId = friendId,
            onBack = ChatSearchBackAction(navController),
            onOpenMessage = OpenFriendChatMessageAction(
                navController = navController,
                friendId = friendId,
            ),
        )
    }
}
