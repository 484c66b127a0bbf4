/*
 * Builds the friend editor screen for one back stack entry. A draft is taken from the shared
 * pendingFriendDrafts map by the entry's draftKey argument. If there is no such draft, one is put
 * together from separate route arguments. The draft and the friendId argument go to
 * FriendEditorScreen, and PopBackFromFriendEditor closes the editor. A caller that navigates with
 * a draftKey must put the draft in the map first, because it is removed here.
 */
package cn.fenririx.confession.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.fenririx.confession.android.data.GenerateFriendDraft
import cn.fenririx.confession.android.ui.ChatsViewModel
import cn.fenririx.confession.android.ui.ExploreViewModel

internal class FriendEditorComposable(
    private val chatsViewModel: ChatsViewModel,
    private val exploreViewModel: ExploreViewModel,
    private val pendingFriendDrafts: SnapshotStateMap<String, GenerateFriendDraft>,
    private val navController: NavHostController
) {
        @Composable
        operator fun invoke(
            scope: AnimatedContentScope,
            backStack: NavBackStackEntry
        ) {
            // A pending draft is taken out of the map once per back stack entry
            val draft = remember(backStack) {
                backStack.arguments?.getString("draftKey")?.let { pendingFriendDrafts.remove(it) }
            } ?: run {
                // This fallback is not remembered and is rebuilt on each recomposition when no
                // draft was taken. Missing text arguments become empty strings.
                val name = backStack.arguments?.getString("name") ?: ""
                val profession = backStack.arguments?.getString("profession") ?: ""
                val personality = backStack.arguments?.getString("personality") ?: ""
                val relationship = backStack.arguments?.getString("relationship") ?: ""
                // Blank values become null, so a prototype of "  " reaches the draft as null. A
                // missing sourceType becomes "prototype".
                val prototype = backStack.arguments?.getString("prototype")?.ifBlank { null }
                val customPrompt = backStack.arguments?.getString("customPrompt")?.ifBlank { null }
                val sourceType = backStack.arguments?.getString("sourceType") ?: "prototype"
                GenerateFriendDraft(
                    name,
                    profession,
                    personality,
                    relationship,
                    prototype,
                    customPrompt,
                    sourceType,
                    null
                )
            }
            FriendEditorScreen(
                viewModel = chatsViewModel,
                friendViewModel = exploreViewModel,
                friendId = backStack.arguments?.getString("friendId") ?: "",
                draft = draft,
                onBack = PopBackFromFriendEditor(navController)
            )
        }
    }
