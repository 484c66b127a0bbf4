/*
 * Builds the group chat screen from a back stack entry. It wires a back callback and a callback
 * that opens the group editor.
 */
package cn.fenririx.confession.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.fenririx.confession.android.ui.ChatsViewModel

internal class GroupChatComposable(
    private val chatsViewModel: ChatsViewModel,
    private val navController: NavHostController
) {
        @Composable
        operator fun invoke(
            scope: AnimatedContentScope,
            backStack: NavBackStackEntry
        ) {
            // A missing groupId becomes an empty string. The same value is given to
            // NavigateToGroupEdit, so the editor opens for the group being shown.
            val groupId = backStack.arguments?.getString("groupId") ?: ""
            GroupChatScreen(
                viewModel = chatsViewModel,
                groupId = groupId,
                targetMessageId = backStack.arguments?.getString("messageId"),
                onBack = PopBackFromGroupChat(navController),
                onOpenEditor = NavigateToGroupEdit(navController, groupId)
            )
        }
    }
