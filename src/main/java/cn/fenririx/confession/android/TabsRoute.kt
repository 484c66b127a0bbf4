package cn.fenririx.confession.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.saveable.rememberSaveable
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
 * The four main tabs: the top bar, the bottom bar of MainTab entries and the selected tab's
 * content, invoked with the tabs destination's scope and back stack entry.
 */
internal class TabsRoute(
    private val languageDirection: AppLanguageDirection,
    private val navController: NavHostController,
    private val rootState: State<RootUiState>,
    private val momentsViewModel: MomentsViewModel,
    private val languageCode: String,
    private val chatsViewModel: ChatsViewModel,
    private val rootViewModel: RootViewModel,
    private val settingsViewModel: SettingsViewModel,
    private val googlePlayBillingManager: GooglePlayBillingManager,
    private val googlePlayBillingState: State<GooglePlayBillingUiState>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        // Held outside the direction key below, so a language change keeps the chosen tab and the
        // moment selection; all three survive configuration changes.
        val selectedTab = rememberSaveable(init = selectedTabInitializer)
        val isMomentSelectionMode = rememberSaveable(init = isMomentSelectionModeInitializer)
        val selectedMomentIds = rememberSaveable(init = selectedMomentIdsInitializer)
        key("tabs-" + languageDirection.interfaceDirectionKey) {
            Scaffold(
                topBar = {
                    ConfessionTopBarContent(
                        selectedTab = selectedTab.value,
                        navController = navController,
                        rootUiState = rootState.value,
                        isMomentSelectionMode = isMomentSelectionMode,
                        selectedMomentIds = selectedMomentIds,
                        momentsViewModel = momentsViewModel,
                    )
                },
                bottomBar = {
                    NavigationBar(containerColor = appCardBackground) {
                        MainTab.entries.forEach { tab ->
                            NavigationBarItem(
                                selected = selectedTab.value == tab,
                                onClick = SelectTabAction(tab, selectedTab),
                                icon = { TabIcon(tab) },
                                label = { Text(uiText(tab.labelKey)) },
                            )
                        }
                    }
                },
                containerColor = appBackground,
                content = mainTabContent(
                    languageCode = languageCode,
                    chatsViewModel = chatsViewModel,
                    momentsViewModel = momentsViewModel,
                    isMomentSelectionMode = isMomentSelectionMode,
                    selectedMomentIds = selectedMomentIds,
                    rootViewModel = rootViewModel,
                    settingsViewModel = settingsViewModel,
                    googlePlayBillingManager = googlePlayBillingManager,
                    selectedTab = selectedTab,
                    navController = navController,
                    rootState = rootState,
                    googlePlayBillingState = googlePlayBillingState,
                ),
            )
        }
    }
}
