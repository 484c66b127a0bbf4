/*
 * Builds the app's root screen: a full-size surface that clears input focus on an outside tap,
 * then gates everything else on privacy consent and on bootstrapping. Until privacy is accepted,
 * only the consent screen is composed. While bootstrapping, only a loading screen is composed.
 * Past both gates, it registers a resume hook, the authentication dialog with its callbacks built
 * from RootViewModel, and the navigation host, whose routes receive the view models, billing state
 * and pending friend drafts. Each gate reads rootState.value, so a change to preferences or to the
 * bootstrapping flag recomposes and switches between these branches.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import cn.fenririx.confession.android.data.AppLanguageDirection
import cn.fenririx.confession.android.data.GenerateFriendDraft
import cn.fenririx.confession.android.data.GooglePlayBillingManager
import cn.fenririx.confession.android.data.GooglePlayBillingUiState
import cn.fenririx.confession.android.ui.AuthDialogState
import cn.fenririx.confession.android.ui.ChatsViewModel
import cn.fenririx.confession.android.ui.ExploreViewModel
import cn.fenririx.confession.android.ui.MomentsViewModel
import cn.fenririx.confession.android.ui.RootUiState
import cn.fenririx.confession.android.ui.RootViewModel
import cn.fenririx.confession.android.ui.SettingsViewModel

@Composable
internal fun ConfessionAppContent(
    rootViewModel: RootViewModel,
    navController: NavHostController,
    rootState: State<RootUiState>,
    authDialog: State<AuthDialogState?>,
    languageDirection: AppLanguageDirection,
    momentsViewModel: MomentsViewModel,
    languageCode: String,
    chatsViewModel: ChatsViewModel,
    settingsViewModel: SettingsViewModel,
    googlePlayBillingManager: GooglePlayBillingManager,
    googlePlayBillingState: State<GooglePlayBillingUiState>,
    exploreViewModel: ExploreViewModel,
    pendingFriendDrafts: SnapshotStateMap<String, GenerateFriendDraft>
) {
    // The remembered action is passed to the surface modifier, so a tap anywhere outside an input
    // field clears focus across every branch below.
    val clearInputFocus = rememberClearInputFocusAction()
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .clearFocusOnOutsideTap(clearInputFocus),
        color = appBackground
    ) {
        // Consent is checked before bootstrapping, so unaccepted privacy shows the consent screen
        // even while bootstrapping is still true. return@Surface exits only the Surface content
        // lambda, so nothing after it composes on that pass.
        if (!rootState.value.preferences.privacyAccepted) {
            PrivacyConsentScreen(onAccept = privacyConsentAction(rootViewModel))
            return@Surface
        }
        if (rootState.value.isBootstrapping) {
            LoadingScreen()
            return@Surface
        }
        // Past both gates, each return to the foreground (and the first one here) restores a
        // missing session or refreshes the wallet.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { rootViewModel.onForeground() }
        // The dialog gets authDialog.value, which may be null. Every callback is built from
        // rootViewModel, so mode switches, field edits and login or register requests all go back
        // to that one view model.
        AuthDialog(
            authDialogState = authDialog.value,
            onAuthenticationModeChange = authDialogModeChangeAction(rootViewModel),
            onGoogleLogin = authDialogGoogleLoginAction(rootViewModel),
            onAppleLogin = authDialogAppleLoginAction(rootViewModel),
            onPhoneCodeRequest = authDialogPhoneCodeRequestAction(rootViewModel),
            onEmailLogin = authDialogEmailLoginAction(rootViewModel),
            onEmailRegister = authDialogEmailRegisterAction(rootViewModel),
            onPhoneChange = authDialogPhoneInput(rootViewModel),
            onEmailChange = authDialogEmailInput(rootViewModel),
            onPassword = authDialogPasswordInput(rootViewModel),
            onRegisterPassword = authDialogRegisterPasswordInput(rootViewModel),
            onCode = authDialogCodeInput(rootViewModel)
        )
        // startDestination must match a route that NavHostRoutes registers, or NavHost fails to
        // find its start.
        NavHost(
            navController = navController,
            startDestination = "tabs",
            builder = {
                NavHostRoutes(
                    languageDirection = languageDirection,
                    navController = navController,
                    rootState = rootState,
                    momentsViewModel = momentsViewModel,
                    languageCode = languageCode,
                    chatsViewModel = chatsViewModel,
                    rootViewModel = rootViewModel,
                    settingsViewModel = settingsViewModel,
                    googlePlayBillingManager = googlePlayBillingManager,
                    googlePlayBillingState = googlePlayBillingState,
                    exploreViewModel = exploreViewModel,
                    pendingFriendDrafts = pendingFriendDrafts
                )
            }
        )
    }
}
