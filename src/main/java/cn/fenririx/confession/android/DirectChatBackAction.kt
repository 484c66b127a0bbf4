/*
 * Pops the top entry off the shared navigation back stack when called as a no-argument callback.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavHostController

internal class DirectChatBackAction(
    private val navController: NavHostController,
) : () -> Unit {

    override fun invoke() {
        navController.popBackStack()
    }
}
