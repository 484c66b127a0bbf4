/*
 * Builds the app's root composable. It takes the application's graph, creates five view models on
 * one shared repository, collects the root state, the auth dialog and the billing state, and shows
 * toasts one at a time. It then applies the theme, language and layout direction from the
 * preferences and hands everything to ConfessionAppContent.
 */
package cn.fenririx.confession.android

import android.widget.Toast
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController

import cn.fenririx.confession.android.data.GenerateFriendDraft
import cn.fenririx.confession.android.data.appLanguageDirection
import cn.fenririx.confession.android.ui.ChatsViewModel
import cn.fenririx.confession.android.ui.ConfessionViewModelFactory
import cn.fenririx.confession.android.ui.ExploreViewModel
import cn.fenririx.confession.android.ui.MomentsViewModel
import cn.fenririx.confession.android.ui.RootViewModel
import cn.fenririx.confession.android.ui.SettingsViewModel

/**
 * The app as MainActivity shows it: the five view models on the application's graph, the theme,
 * language and layout direction of the preferences, the toasts, and ConfessionAppContent.
 */
@Composable
fun ConfessionApp() {
    // The application context is cast to ConfessionApplication, which throws if the app runs under
    // any other Application class.
    val appGraph = (LocalContext.current.applicationContext as ConfessionApplication).appGraph
    val repository = appGraph.repository
    // viewModel runs the factory lambda only when the owner has no instance yet, so each view
    // model is created once and survives recomposition and configuration changes.
    val rootViewModel: RootViewModel = viewModel(factory = ConfessionViewModelFactory { RootViewModel(repository) })
    val chatsViewModel: ChatsViewModel = viewModel(factory = ConfessionViewModelFactory { ChatsViewModel(repository) })
    val momentsViewModel: MomentsViewModel = viewModel(factory = ConfessionViewModelFactory { MomentsViewModel(repository) })
    val exploreViewModel: ExploreViewModel = viewModel(factory = ConfessionViewModelFactory { ExploreViewModel(repository) })
    val settingsViewModel: SettingsViewModel = viewModel(factory = ConfessionViewModelFactory { SettingsViewModel(repository) })
    val navController = rememberNavController()
    // The root state and auth dialog stay as State objects and are passed down unread, so only the
    // code that reads them recomposes.
    val rootState = rootViewModel.uiState.collectAsState()
    val authDialog = rootViewModel.authDialog.collectAsState()
    val googlePlayBillingState = appGraph.googlePlayBillingManager.uiState.collectAsState()
    // The pending friend drafts live in a snapshot map held by plain remember. Changes to it
    // recompose its readers, but it is not saved across activity recreation.
    val pendingFriendDrafts = remember { mutableStateMapOf<String, GenerateFriendDraft>() }
    val preferences = rootState.value.preferences
    // The direction is derived from the language preference, and it drives LocalLayoutDirection
    // below.
    val languageDirection = appLanguageDirection(preferences.appLanguage)

    // Each message shows once; consumeToast clears it, so the same text can come again.
    val toast = rootViewModel.toastEvents.collectAsState().value
    val context = LocalContext.current
    // The effect restarts whenever the toast text changes. It shows the toast first and then
    // consumes it, and a null value does nothing.
    LaunchedEffect(toast) {
        if (toast != null) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
            rootViewModel.consumeToast()
        }
    }

    // Only the exact value "dark" selects the dark palette; any other value, including an empty
    // one, gives the light palette.
    val colors = if (preferences.appAppearance == "dark") ConfessionDarkColors else ConfessionLightColors
    MaterialTheme(colorScheme = if (preferences.appAppearance == "dark") darkColorScheme() else lightColorScheme()) {
        // These locals let descendants read the app's own colours, language and direction without
        // taking parameters. Default content colour follows the palette's primary text.
        CompositionLocalProvider(
            LocalConfessionColors provides colors,
            LocalAppLanguage provides preferences.appLanguage,
            LocalLayoutDirection provides if (languageDirection.isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr,
            LocalContentColor provides colors.primaryText,
        ) {
            ConfessionAppContent(
                rootViewModel = rootViewModel,
                navController = navController,
                rootState = rootState,
                authDialog = authDialog,
                languageDirection = languageDirection,
                momentsViewModel = momentsViewModel,
                languageCode = preferences.appLanguage,
                chatsViewModel = chatsViewModel,
                settingsViewModel = settingsViewModel,
                googlePlayBillingManager = appGraph.googlePlayBillingManager,
                googlePlayBillingState = googlePlayBillingState,
                exploreViewModel = exploreViewModel,
                pendingFriendDrafts = pendingFriendDrafts,
            )
        }
    }
}
