/*
 * Navigates to chatSearch/ followed by the given friend id, which is placed into the route
 * unencoded.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavHostController

internal class OpenChatSearch(private val navController: NavHostController) : Function1<String, Unit> {
    override fun invoke(friendId: String) = navController.navigate("chatSearch/$friendId")
}
