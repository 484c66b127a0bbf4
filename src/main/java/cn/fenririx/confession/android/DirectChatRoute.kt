/*
 * Shows the direct chat screen for one back stack entry. It pulls the friend id and an optional
 * message id from the entry's arguments. The friend id is captured into the profile and settings
 * actions, so both open pages for the same friend. The back action just pops the stack.
 */
package cn.fenririx.confession.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.fenririx.confession.android.ui.ChatsViewModel

internal class DirectChatRoute(
    private val chatsViewModel: ChatsViewModel,
    private val navController: NavHostController,
) {

    @Composable
    @Suppress("unused")
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // If the arguments bundle or the key is missing, this becomes an empty string rather than
        // null.
        val friendId = backStackEntry.arguments?.getString("friendId").orEmpty()
        // The message id is left nullable. When the entry has no messageId, null goes straight to
        // the screen.
        val highlightedMessageId = backStackEntry.arguments?.getString("messageId")
        DirectChatScreen(
            chatsViewModel = chatsViewModel,
            friendId = friendId,
            highlightedMessageId = highlightedMessageId,
            onBack = DirectChatBackAction(navController),
            onOpenFriendProfile = OpenFriendProfileAction(
                navController = navController,
                friendId = friendId,
            ),
            onOpenChatSettings = OpenChatSettingsAction(
                navController = navController,
                friendId = friendId,
            ),
        )
    }
}
