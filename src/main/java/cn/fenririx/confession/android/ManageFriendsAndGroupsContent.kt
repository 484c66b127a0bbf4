/*
 * Registers the "manageFriendsAndGroups" route, giving its screen the caller's ChatsViewModel, a
 * back action that pops the stack and an action that pushes the "groupManagement" route on top.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import cn.fenririx.confession.android.ui.ChatsViewModel

fun NavGraphBuilder.manageFriendsAndGroupsScreen(navController: NavHostController, chatsViewModel: ChatsViewModel) { composable(route = "manageFriendsAndGroups") { ManageFriendsAndGroupsScreen(viewModel = chatsViewModel, onBackClick = { navController.popBackStack() }, onNavigateToGroupManagement = { navController.navigate("groupManagement") }) } }
