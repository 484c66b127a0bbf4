/*
 * Registers the "about" route, which shows AboutScreen and pops the back stack when its back
 * action fires.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

fun NavGraphBuilder.aboutScreen(navController: NavHostController) {
    composable("about") {
        AboutScreen(onBackClick = { navController.popBackStack() })
    }
}
