/*
 * Navigates to the friendChat route, using the friend id fixed at construction as the path
 * segment.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavHostController

internal class OpenFriendChatAction(
    private val navController: NavHostController,
    private val friendId: String,
) : () -> Unit {

    override fun invoke() {
        navController.navigate("friendChat/$friendId")
    }
}
