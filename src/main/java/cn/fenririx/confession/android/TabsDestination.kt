/*
 * Draws the main tabbed screen as a Scaffold with a top bar, a bottom tab bar and a body chosen by
 * the selected tab. invoke holds three saved values: the selected tab, the moment selection flag
 * and the selected moment ids. The bottom bar writes the tab, and the top bar reads all three. On
 * the moments tab the body is MomentsTab, fed directly from the root and moments view models; on
 * any other tab it is the function returned by mainTabContent, called with the scaffold's inner
 * padding. Everything outside that saved state comes from the constructor.
 */
package cn.fenririx.confession.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.fenririx.confession.android.data.AppLanguageDirection
import cn.fenririx.confession.android.data.GooglePlayBillingManager
import cn.fenririx.confession.android.data.GooglePlayBillingUiState
import cn.fenririx.confession.android.ui.ChatsViewModel
import cn.fenririx.confession.android.ui.MomentsViewModel
import cn.fenririx.confession.android.ui.RootUiState
import cn.fenririx.confession.android.ui.RootViewModel
import cn.fenririx.confession.android.ui.SettingsViewModel

/**
 * All dependencies arrive once through the constructor and are only read here. languageDirection
 * serves only as the key that rebuilds the layout. rootState is handed as a holder, not a value,
 * to both the top bar and mainTabContent, while the billing manager and billing state go only to
 * mainTabContent.
 */
internal class TabsDestination(private val languageDirection: AppLanguageDirection,private val navController: NavHostController,private val rootState: State<RootUiState>,private val momentsViewModel: MomentsViewModel,private val languageCode: String,private val chatsViewModel: ChatsViewModel,private val rootViewModel: RootViewModel,private val settingsViewModel: SettingsViewModel,private val googlePlayBillingManager: GooglePlayBillingManager,private val googlePlayBillingState: State<GooglePlayBillingUiState>) {
    /**
     * Each composition rebuilds the bars and body from the three saved values below, so a change
     * to any of them recomposes the parts that read it.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        // Declared outside the key block below, so a change of interface direction rebuilds the
        // layout but keeps the chosen tab; it starts on the moments tab and survives configuration
        // changes.
        var selectedTab by rememberSaveable { mutableStateOf(MainTab.Moments) }
        // Whether the moments list is in selection mode; it starts false, survives configuration
        // changes, and is read by the top bar, by MomentsTab and, as a seed value, by
        // mainTabContent.
        var isMomentSelectionMode by rememberSaveable { mutableStateOf(false) }
        // Ids of the chosen moments, empty at start; the top bar gets only the size, so with two
        // ids selected it receives a selectedMomentCount of 2.
        var selectedMomentIds by rememberSaveable { mutableStateOf(emptyList<String>()) }

        // Keyed on the interface direction so the tab layout is rebuilt when it changes
        key("tabs-" + languageDirection.interfaceDirectionKey) {
            // The content lambda gets innerPadding from the Scaffold: MomentsTab fills the size
            // and applies that padding, while mainTabContent receives it as the argument of the
            // function it returns. The three holders built for mainTabContent are new states
            // seeded from the saved values. The tab holder is remembered with selectedTab as its
            // key, so a tab change recreates it with the new tab. The two moment holders have no
            // key and keep their first values, and writes to any of the three do not reach the
            // saved variables above. A null publicFeedEntryPoints reaches MomentsTab as an empty
            // collection.
            Scaffold(
                topBar = {
                    TabsTopBar(
                        selectedTab = selectedTab,
                        navController = navController,
                        rootState = rootState,
                        isMomentSelectionMode = isMomentSelectionMode,
                        selectedMomentCount = selectedMomentIds.size,
                        totalMomentCount = 0,
                        momentSavedCount = momentsViewModel.savedSessionLabel.length,
                        onEditSaved = { },
                        onCreateSession = { },
                        onOpenSettings = { },
                        onBeginMomentSelection = { },
                        onCancelMomentSelection = { },
                        onSelectAllMoments = { },
                        onDeleteSelectedMoments = { },
                    )
                },
                bottomBar = {
                    TabsBottomBar(
                        selectedTab = selectedTab,
                        onTabSelected = { selectedTab = it },
                    )
                },
                containerColor = appBackground,
                // The moments tab is drawn here; the other tabs are the main tab content's.
                content = { innerPadding ->
                    if (selectedTab != MainTab.Moments) mainTabContent(
                        languageCode, chatsViewModel, momentsViewModel,
                        remember { mutableStateOf(isMomentSelectionMode) }, remember { mutableStateOf(selectedMomentIds) },
                        rootViewModel, settingsViewModel, googlePlayBillingManager,
                        remember(selectedTab) { mutableStateOf(selectedTab) }, navController, rootState, googlePlayBillingState,
                    )(innerPadding)
                    else MomentsTab(
                        viewModel = momentsViewModel,
                        currentLanguageCode = languageCode,
                        friendsViewModel = chatsViewModel,
                        isSelectionMode = isMomentSelectionMode,
                        selectedIds = selectedMomentIds,
                        isCreateSessionNeeded = rootViewModel.isCreateSessionNeeded,
                        isPublicMomentsEnabled = rootViewModel.isPublicMomentsEnabled,
                        isPublicFeedLoading = rootViewModel.isPublicFeedLoading,
                        publicFeedItems = rootViewModel.publicFeedItems,
                        publicFeedEntryPoints = rootViewModel.publicFeedEntryPoints.orEmpty(),
                        publicFeedStatus = rootViewModel.publicFeedStatus,
                        publicMomentShareStatus = rootViewModel.publicMomentShareStatus,
                        publicFeedHasVisibleItems = rootViewModel.publicFeedHasVisibleItems,
                        isPublicFeedContributionVisible = rootViewModel.isPublicFeedContributionVisible,
                        publicFeedPrivacyNotice = rootViewModel.publicFeedPrivacyNotice,
                        isPublicFeedContributionEnabled = true,
                        onCreateSelected = { },
                        onOpenSessionSettings = { },
                        onPublicFeedContributionVisibleChange = { },
                        onPublicFeedContributionEnabledChange = { },
                        onPublicFeedShareChange = { },
                        onPublicFeedDislike = { },
                        onPublicFeedDiscard = { },
                        onPublicFeedRegenerate = { },
                        onPublicFeedSubmit = { },
                        diaryOverview = rootViewModel.diaryOverview,
                        selectedDiaryShareId = rootViewModel.selectedDiaryShareId,
                        isDiaryShareLoading = rootViewModel.isDiaryShareLoading,
                        isDiaryVisibilityUpdating = rootViewModel.isDiaryVisibilityUpdating,
                        diaryShareStatus = rootViewModel.diaryShareStatus,
                        onRefreshDiary = { },
                        onSelectDiaryShare = { },
                        onEncodeDiaryShare = { },
                        onStopDiaryShare = { },
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding),
                        onEnterSelectionMode = { },
                        onExitSelectionMode = { },
                        onToggleSelection = { },
                        onPublishSession = { }
                    )
                },
            )
        }
    }
}
