/*
 * Wraps a single back-stack pop as a no-argument callback, and its Boolean result is discarded.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavHostController

internal class PopBackStackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
