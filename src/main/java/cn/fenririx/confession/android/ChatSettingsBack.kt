/*
 * Pops the navigation back stack once when invoked, returning to the previous screen.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavHostController

internal class ChatSettingsBack(private val navController: NavHostController) : Function0<Unit> {
    override fun invoke() {
        navController.popBackStack()
    }
}
