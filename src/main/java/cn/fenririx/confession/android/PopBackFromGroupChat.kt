/*
 * The back callback for the group chat screen. It pops the top entry off navController's back
 * stack.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavHostController

internal class PopBackFromGroupChat(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
