/*
 * The back callback for the friend editor. It pops the top entry off navController's back stack.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavHostController

internal class PopBackFromFriendEditor(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
