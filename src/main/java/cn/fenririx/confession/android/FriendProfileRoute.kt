/*
 * Shows a friend's profile screen, backed by the chats, moments and explore view models. It reads
 * the friend id from the entry once. That id is captured into the chat and diary actions, which
 * navigate with it later. The back action pops the stack.
 */
package cn.fenririx.confession.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.fenririx.confession.android.ui.ChatsViewModel
import cn.fenririx.confession.android.ui.ExploreViewModel
import cn.fenririx.confession.android.ui.MomentsViewModel

internal class FriendProfileRoute(
    private val chatsViewModel: ChatsViewModel,
    private val momentsViewModel: MomentsViewModel,
    private val exploreViewModel: ExploreViewModel,
    private val navController: NavHostController,
) {

    @Composable
    @Suppress("unused")
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // If the arguments bundle or the key is missing, this yields an empty string, never null.
        val friendId = backStackEntry.arguments?.getString("friendId").orEmpty()
        // The moment detail action captures no id. The screen supplies the moment id each time it
        // calls it.
        FriendProfileScreen(
            chatsViewModel = chatsViewModel,
            momentsViewModel = momentsViewModel,
            exploreViewModel = exploreViewModel,
            friendId = friendId,
            onBack = FriendProfileBackAction(navController),
            onOpenFriendChat = OpenFriendChatAction(
                navController = navController,
                friendId = friendId,
            ),
            onOpenFriendDiary = OpenFriendDiaryAction(
                navController = navController,
                friendId = friendId,
            ),
            onOpenMomentDetail = OpenMomentDetailAction(navController),
        )
    }
}
