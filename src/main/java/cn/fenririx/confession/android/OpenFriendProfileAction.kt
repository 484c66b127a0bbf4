/*
 * Navigates to the friendProfile route, using the friend id captured at construction as the path
 * segment.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavHostController

internal class OpenFriendProfileAction(
    private val navController: NavHostController,
    private val friendId: String,
) : () -> Unit {

    override fun invoke() {
        navController.navigate("friendProfile/$friendId")
    }
}
