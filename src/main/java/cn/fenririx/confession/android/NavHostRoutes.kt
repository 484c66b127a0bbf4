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
    // languageDirection and languageCode are captured as plain values when this graph is built,
    // unlike rootState, so a change reaches TabsRoute only when this builder runs again.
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
        )
    }
    // Every destination receives the same view model instances passed into this builder, so state
    // set on one screen is seen on the next one.
    composable("selfProfile") {
        SelfProfileRoute(
            momentsViewModel = momentsViewModel,
            exploreViewModel = exploreViewModel,
            settingsViewModel = settingsViewModel,
            rootState = rootState,
            navController = navController,
        )
    }
    // Each {placeholder} must have a navArgument of the same name, and callers must build routes
    // in exactly this shape, for example "friendChat/42?messageId=7". Text after '?' is a query
    // string, so messageId is matched as a query parameter rather than as a path segment.
    composable(
        "friendChat/{friendId}?messageId={messageId}",
        arguments = listOf(
            navArgument("friendId") { type = NavType.StringType },
            navArgument("messageId") { type = NavType.StringType },
        ),
    ) {
        FriendChatRoute(
            chatsViewModel = chatsViewModel,
            navController = navController,
        )
    }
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
        )
    }
    composable(
        "chatSearch/{friendId}",
        arguments = listOf(
            navArgument("friendId") { type = NavType.StringType },
        ),
    ) {
        ChatSearchRoute(
            chatsViewModel = chatsViewModel,
            navController = navController,
        )
    }
    composable(
        "chatSettings/{friendId}",
        arguments = listOf(
            navArgument("friendId") { type = NavType.StringType },
        ),
    ) {
        ChatSettingsRoute(
            chatsViewModel = chatsViewModel,
            navController = navController,
        )
    }
    composable(
        "friendDiary/{friendId}",
        arguments = listOf(
            navArgument("friendId") { type = NavType.StringType },
        ),
    ) {
        FriendDiaryRoute(
            chatsViewModel = chatsViewModel,
            navController = navController,
        )
    }
    // Every draft field travels as a query parameter, so callers must URI-encode the values. An
    // unencoded '&', '=' or '#' in, say, customPrompt would cut the value short or start a new
    // parameter.
    composable(
        "friendEdit/{friendId}?draftKey={draftKey}&name={name}&profession={profession}&personality={personality}&relationship={relationship}&prototype={prototype}&customPrompt={customPrompt}&sourceType={sourceType}",
        arguments = listOf(
            navArgument("friendId") { type = NavType.StringType },
            navArgument("draftKey") { type = NavType.StringType },
            navArgument("name") { type = NavType.StringType },
            navArgument("profession") { type = NavType.StringType },
            navArgument("personality") { type = NavType.StringType },
            navArgument("relationship") { type = NavType.StringType },
            navArgument("prototype") { type = NavType.StringType },
            navArgument("customPrompt") { type = NavType.StringType },
            navArgument("sourceType") { type = NavType.StringType },
        ),
    ) {
        // pendingFriendDrafts is the same map given to describePerson and generateFriends, so a
        // draft put there by either screen is visible here without passing it through the route
        // string.
        FriendEditRoute(
            chatsViewModel = chatsViewModel,
            exploreViewModel = exploreViewModel,
            pendingFriendDrafts = pendingFriendDrafts,
            navController = navController,
        )
    }
    // Same shape as friendChat, with groupId as the path segment and messageId in the query
    // string.
    composable(
        "groupChat/{groupId}?messageId={messageId}",
        arguments = listOf(
            navArgument("groupId") { type = NavType.StringType },
            navArgument("messageId") { type = NavType.StringType },
        ),
    ) {
        GroupChatRoute(
            chatsViewModel = chatsViewModel,
            navController = navController,
        )
    }
    composable(
        "groupEdit/{groupId}",
        arguments = listOf(
            navArgument("groupId") { type = NavType.StringType },
        ),
    ) {
        GroupEditRoute(
            chatsViewModel = chatsViewModel,
            navController = navController,
        )
    }
    composable("momentComposer") {
        MomentComposerRoute(
            chatsViewModel = chatsViewModel,
            momentsViewModel = momentsViewModel,
            rootState = rootState,
            navController = navController,
        )
    }
    composable(
        "momentDetail/{momentId}",
        arguments = listOf(
            navArgument("momentId") { type = NavType.StringType },
        ),
    ) {
        MomentDetailRoute(
            chatsViewModel = chatsViewModel,
            momentsViewModel = momentsViewModel,
            rootState = rootState,
            navController = navController,
        )
    }
    // SnapshotStateMap is observable, so composables that read pendingFriendDrafts recompose when
    // its entries change.
    composable("describePerson") {
        DescribePersonRoute(
            exploreViewModel = exploreViewModel,
            navController = navController,
            pendingFriendDrafts = pendingFriendDrafts,
        )
    }
    composable("generateFriends") {
        GenerateFriendsRoute(
            exploreViewModel = exploreViewModel,
            pendingFriendDrafts = pendingFriendDrafts,
            navController = navController,
        )
    }
    composable("manage") {
        ManageRoute(
            chatsViewModel = chatsViewModel,
            navController = navController,
        )
    }
    composable("socialRelations") {
        SocialRelationsRoute(
            chatsViewModel = chatsViewModel,
            navController = navController,
        )
    }
    composable("relationshipDebug") {
        RelationshipDebugRoute(
            chatsViewModel = chatsViewModel,
            navController = navController,
        )
    }
    // These destinations take no arguments and no view model, so navController is all they need.
    composable("aiPromptCatalog") {
        AiPromptCatalogRoute(navController = navController)
    }
    composable("aiRuntimeTrace") {
        AiRuntimeTraceRoute(navController = navController)
    }
    composable("about") {
        AboutRoute(navController = navController)
    }
    composable("contactUs") {
        ContactUsRoute(navController = navController)
    }
    composable("groupManagement") {
        GroupManagementRoute(
            chatsViewModel = chatsViewModel,
            navController = navController,
        )
    }
}
