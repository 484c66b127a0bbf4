/*
 * Navigates to the group editor route with the id inserted as given. An empty id yields
 * "groupEdit/".
 */
package cn.fenririx.confession.android

import androidx.navigation.NavHostController

internal class NavigateToGroupEdit(
    private val navController: NavHostController
    , private val groupId: String
) : () -> Unit {
    override fun invoke() {
        navController.navigate("groupEdit/$groupId")
    }
}
