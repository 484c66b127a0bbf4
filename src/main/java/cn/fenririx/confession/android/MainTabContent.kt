/*
 * Returns the body of the main screen as a composable that takes inner padding, applies it to a
 * Box, and shows exactly one of four tabs picked by selectedTab. Each tab sits inside key() with a
 * value from tabDirectionRefreshKey built from the tab name and languageCode. Whenever that value
 * changes, Compose drops the tab's old subtree and its remembered state and builds it anew. Tab
 * events become route strings for navController, and the Moments tab both reads and writes the two
 * selection states handed in by the caller.
 */
package cn.fenririx.confession.android

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import cn.fenririx.confession.android.data.GooglePlayBillingManager
import cn.fenririx.confession.android.data.GooglePlayBillingUiState
import cn.fenririx.confession.android.data.tabDirectionRefreshKey
import cn.fenririx.confession.android.ui.ChatsViewModel
import cn.fenririx.confession.android.ui.MomentsViewModel
import cn.fenririx.confession.android.ui.RootUiState
import cn.fenririx.confession.android.ui.RootViewModel
import cn.fenririx.confession.android.ui.SettingsViewModel

/**
 * Only the returned lambda is composable, and it captures the arguments, so the State holders are
 * read each time it recomposes rather than when this function is called.
 */
internal fun mainTabContent(
    languageCode: String,
    chatsViewModel: ChatsViewModel,
    momentsViewModel: MomentsViewModel,
    isMomentSelectionMode: MutableState<Boolean>,
    selectedMomentIds: MutableState<List<String>>,
    rootViewModel: RootViewModel,
    settingsViewModel: SettingsViewModel,
    googlePlayBillingManager: GooglePlayBillingManager,
    selectedTab: MutableState<MainTab>,
    navController: NavHostController,
    rootState: State<RootUiState>,
    googlePlayBillingState: State<GooglePlayBillingUiState>,
): @Composable (PaddingValues) -> Unit = { innerPadding ->
    Box(
        modifier = Modifier.padding(innerPadding),
    ) {
        // Reading selectedTab.value here ties the lambda to that state, so assigning another
        // MainTab swaps the shown tab and the previous tab leaves composition.
        when (selectedTab.value) {
            MainTab.Chats -> key(tabDirectionRefreshKey("chats", languageCode)) {
                // Ids go into route paths as they are, while message ids go through Uri.encode
                // first; for conversation c1 and message a&b the route is
                // friendChat/c1?messageId=a%26b, so the ampersand does not end the query value.
                ChatsTab(
                    vm = chatsViewModel,
                    onOpenConversation = { navController.navigate("friendChat/${it}") },
                    onOpenGroupConversation = { navController.navigate("groupChat/${it}") },
                    onOpenFriendProfile = { navController.navigate("friendProfile/${it}") },
                    onEditFriend = { navController.navigate("friendEdit/${it}") },
                    onJumpToMessage = { conversationId, messageId ->
                        navController.navigate("friendChat/${conversationId}?messageId=${Uri.encode(messageId)}")
                    },
                    onJumpToGroupMessage = { groupId, messageId ->
                        navController.navigate("groupChat/${groupId}?messageId=${Uri.encode(messageId)}")
                    },
                )
            }
            // The selection-mode callback is remembered against both holders, so it stays the same
            // object across recompositions while the caller passes the same MutableState
            // instances.
            MainTab.Moments -> key(tabDirectionRefreshKey("moments", languageCode)) {
                // Leaving selection mode also drops the current selection.
                val onSelectionModeChange: (Boolean) -> Unit = remember(isMomentSelectionMode, selectedMomentIds) {
                    { enabled ->
                        isMomentSelectionMode.value = enabled
                        if (!enabled) {
                            selectedMomentIds.value = emptyList()
                        }
                    }
                }
                // MomentsTab gets plain snapshots of the selection mode and ids and reports
                // changes back through the two callbacks, which write the caller's states and
                // trigger a recomposition with the new values.
                MomentsTab(
                    localProfile = rootState.value.preferences.userProfile,
                    conversationVm = chatsViewModel,
                    vm = momentsViewModel,
                    onOpenFriendProfile = { navController.navigate("friendProfile/${it}") },
                    onOpenSelfProfile = {
                        navController.navigate("selfProfile")
                    },
                    isSelectionMode = isMomentSelectionMode.value,
                    selectedMomentIds = selectedMomentIds.value,
                    onSelectionModeChange = onSelectionModeChange,
                    onSelectedMomentIdsChange = remember(selectedMomentIds) {
                        {
                                // The new list replaces the old one whole, with no merging or
                                // removal of duplicates.
                                momentIds: List<String>,
                                ->
                            selectedMomentIds.value = momentIds
                        }
                    },
                )
            }
            MainTab.Explore -> key(tabDirectionRefreshKey("explore", languageCode)) {
                ExploreTab(
                    onOpenGenerateFriends = { navController.navigate("generateFriends") },
                    onOpenDescribePerson = { navController.navigate("describePerson") },
                )
            }
            // SettingsTab gets the current values of rootState and googlePlayBillingState, read
            // again on each recomposition, while clearing data is delegated to
            // settingsViewModel.clearAllData.
            MainTab.Settings -> key(tabDirectionRefreshKey("settings", languageCode)) {
                SettingsTab(
                    state = rootState.value,
                    vm = rootViewModel,
                    settingsVm = settingsViewModel,
                    googlePlayBillingManager = googlePlayBillingManager,
                    googlePlayBillingState = googlePlayBillingState.value,
                    onClearData = { settingsViewModel.clearAllData() },
                    onOpenManage = { navController.navigate("manageFriendsAndGroups") },
                    onOpenAbout = { navController.navigate("about") },
                    onOpenContactUs = { navController.navigate("contactUs") },
                    onOpenSocialRelations = { navController.navigate("socialRelations") },
                    onOpenRelationshipDebug = { navController.navigate("socialRelationshipDebug") },
                    onOpenAiPromptCatalog = { navController.navigate("aiPromptCatalog") },
                    onOpenAiRuntimeTrace = { navController.navigate("aiRuntimeTrace") },
                )
            }
        }
    }
}
