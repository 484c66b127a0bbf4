/*
 * Pops the navigation back stack once when invoked, closing the friend diary screen.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavHostController

internal class FriendDiaryBack(private val navController: NavHostController) : Function0<Unit> {
    override fun invoke() {
        navController.popBackStack()
    }
}
