/*
 * Builds the app's navigation graph by mapping route strings to destination objects. Each object
 * is built with the view models and state it needs, then invoked with the composable content scope
 * and the back-stack entry. The caller passes one instance of each view model, the billing manager
 * and pendingFriendDrafts, so all destinations handed the same object share its state. Path
 * placeholders such as {friendId} are declared as string arguments, and query placeholders use the
 * shared NullableStringNavArgument15 builder. Some destinations are registered by extension
 * functions called partway through, and the route strings here must match the ones callers use
 * when navigating.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import cn.fenririx.confession.android.data.AppLanguageDirection
import cn.fenririx.confession.android.data.GenerateFriendDraft
import cn.fenririx.confession.android.data.GooglePlayBillingManager
import cn.fenririx.confession.android.data.GooglePlayBillingUiState
import cn.fenririx.confession.android.ui.ChatsViewModel
import cn.fenririx.confession.android.ui.ExploreViewModel
import cn.fenririx.confession.android.ui.MomentsViewModel
import cn.fenririx.confession.android.ui.RootUiState
import cn.fenririx.confession.android.ui.RootViewModel
import cn.fenririx.confession.android.ui.SettingsViewModel

// Registers every app destination on the NavHost graph.
internal fun NavGraphBuilder.NavHostRoutes(
    navController: NavHostController,
    rootState: State<RootUiState>,
    chatsViewModel: ChatsViewModel,
    momentsViewModel: MomentsViewModel,
    exploreViewModel: ExploreViewModel,
    rootViewModel: RootViewModel,
    settingsViewModel: SettingsViewModel,
    googlePlayBillingManager: GooglePlayBillingManager,
    googlePlayBillingState: State<GooglePlayBillingUiState>,
    languageDirection: AppLanguageDirection,
    languageCode: String,
    pendingFriendDrafts: SnapshotStateMap<String, GenerateFriendDraft>,
) {
    // TabsRoute is the only destination here that receives the billing manager, its UI state, and
    // the language direction and code. Its result is invoked with this, the content scope, and it,
    // the back-stack entry.
    composable("tabs") {
        TabsRoute(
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
        )(this, it)
    }
    // Takes no route arguments, so everything it shows comes from the passed view models and
    // rootState. rootState stays a State, so it is read inside the destination rather than here.
    composable("selfProfile") {
        SelfProfileComposable(
            momentsViewModel = momentsViewModel,
            exploreViewModel = exploreViewModel,
            settingsViewModel = settingsViewModel,
            rootState = rootState,
            navController = navController,
        )(this, it)
    }
    // A navigate call such as friendChat/f1?messageId=m9 yields friendId f1 and messageId m9. The
    // query part lets a caller name a message alongside the friend.
    composable(
        "friendChat/{friendId}?messageId={messageId}",
        arguments = listOf(
            navArgument("friendId") { type = NavType.StringType },
            navArgument("messageId", NullableStringNavArgument15),
        ),
    ) {
        // DirectChatRoute gets both arguments through the back-stack entry passed as it, not
        // through constructor parameters.
        DirectChatRoute(
            chatsViewModel = chatsViewModel,
            navController = navController,
        )(this, it)
    }
    // Navigation matches each placeholder to its navArgument by name, so renaming {friendId} means
    // renaming the argument declaration too.
    composable(
        "friendProfile/{friendId}",
        arguments = listOf(
            navArgument("friendId") { type = NavType.StringType },
        ),
    ) {
        FriendProfileRoute(
            chatsViewModel = chatsViewModel,
            momentsViewModel = momentsViewModel,
            exploreViewModel = exploreViewModel,
            navController = navController,
        )(this, it)
    }
    // chatSearch, chatSettings and friendDiary each take only a friendId path argument and
    // destinations built from chatsViewModel and navController.
    composable(
        "chatSearch/{friendId}",
        arguments = listOf(
            navArgument("friendId") { type = NavType.StringType },
        ),
    ) {
        ChatSearchRoute(
            chatsViewModel = chatsViewModel,
            navController = navController,
        )(this, it)
    }
    composable(
        "chatSettings/{friendId}",
        arguments = listOf(
            navArgument("friendId") { type = NavType.StringType },
        ),
    ) {
        ChatSettingsDestination(
            chatsViewModel = chatsViewModel,
            navController = navController,
        )(this, it)
    }
    composable(
        "friendDiary/{friendId}",
        arguments = listOf(
            navArgument("friendId") { type = NavType.StringType },
        ),
    ) {
        FriendDiaryDestination(
            chatsViewModel = chatsViewModel,
            navController = navController,
        )(this, it)
    }
    // Eight optional query arguments follow friendId, e.g. friendEdit/f1?name=Ann&draftKey=k2.
    // Each value must be URI-encoded, since a raw & or = inside name would split it into another
    // argument.
    composable(
        "friendEdit/{friendId}?draftKey={draftKey}&name={name}&profession={profession}&personality={personality}&relationship={relationship}&prototype={prototype}&customPrompt={customPrompt}&sourceType={sourceType}",
        arguments = listOf(
            navArgument("friendId") { type = NavType.StringType },
            navArgument("draftKey", NullableStringNavArgument15),
            navArgument("name", NullableStringNavArgument15),
            navArgument("profession", NullableStringNavArgument15),
            navArgument("personality", NullableStringNavArgument15),
            navArgument("relationship", NullableStringNavArgument15),
            navArgument("prototype", NullableStringNavArgument15),
            navArgument("customPrompt", NullableStringNavArgument15),
            navArgument("sourceType", NullableStringNavArgument15),
        ),
    ) {
        // The same pendingFriendDrafts map also goes to describePerson and generateFriendsScreen,
        // so all three work on one shared, snapshot-observed collection.
        FriendEditorComposable(
            chatsViewModel = chatsViewModel,
            exploreViewModel = exploreViewModel,
            pendingFriendDrafts = pendingFriendDrafts,
            navController = navController,
        )(this, it)
    }
    // Mirrors friendChat with groupId in place of friendId, including the optional messageId query
    // argument.
    composable(
        "groupChat/{groupId}?messageId={messageId}",
        arguments = listOf(
            navArgument("groupId") { type = NavType.StringType },
            navArgument("messageId", NullableStringNavArgument15),
        ),
    ) {
        GroupChatComposable(
            chatsViewModel = chatsViewModel,
            navController = navController,
        )(this, it)
    }
    composable(
        "groupEdit/{groupId}",
        arguments = listOf(
            navArgument("groupId") { type = NavType.StringType },
        ),
    ) {
        GroupEditorDestination(
            chatsViewModel = chatsViewModel,
            navController = navController,
        )(this, it)
    }
    // Takes no route arguments and, like momentDetail, gets both the chats and moments view models
    // plus rootState.
    composable("momentComposer") {
        MomentComposerDestination(
            chatsViewModel = chatsViewModel,
            momentsViewModel = momentsViewModel,
            rootState = rootState,
            navController = navController,
        )(this, it)
    }
    // momentDetail/x7 passes momentId x7 to the destination as a string.
    composable(
        "momentDetail/{momentId}",
        arguments = listOf(
            navArgument("momentId") { type = NavType.StringType },
        ),
    ) {
        MomentDetailDestination(
            chatsViewModel = chatsViewModel,
            momentsViewModel = momentsViewModel,
            rootState = rootState,
            navController = navController,
        )(this, it)
    }
    // Takes no route arguments; besides navController it gets only exploreViewModel and
    // pendingFriendDrafts.
    composable("describePerson") {
        DescribePersonDestination(
            exploreViewModel = exploreViewModel,
            navController = navController,
            pendingFriendDrafts = pendingFriendDrafts,
        )(this, it)
    }
    // The extensions register their own routes: generateFriends, manageFriendsAndGroups,
    // socialRelations, socialRelationshipDebug, aiPromptCatalog, aiRuntimeTrace and about.
    generateFriendsScreen(navController, exploreViewModel, pendingFriendDrafts)
    // Three of these extensions take chatsViewModel along with navController, and the other three
    // take navController alone; none gets rootState or the moments view model.
    manageFriendsAndGroupsScreen(navController, chatsViewModel)
    socialRelationsScreen(navController, chatsViewModel)
    socialRelationshipDebugScreen(navController, chatsViewModel)
    aiPromptCatalogScreen(navController)
    aiRuntimeTraceScreen(navController)
    aboutScreen(navController)
    // contactUs is a fixed route with no arguments, and its destination receives only
    // navController.
    composable("contactUs") {
        ContactUsRoute(navController = navController)(this, it)
    }
    // Unlike groupEdit/{groupId}, groupManagement carries no id in its route and receives only
    // chatsViewModel and navController.
    composable("groupManagement") {
        GroupManagementRoute(
            chatsViewModel = chatsViewModel,
            navController = navController,
        )(this, it)
    }
}
