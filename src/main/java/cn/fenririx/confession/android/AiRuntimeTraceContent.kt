/*
 * Adds the "aiRuntimeTrace" destination to the navigation graph, showing AiRuntimeTraceScreen.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

fun NavGraphBuilder.aiRuntimeTraceScreen(navController: NavHostController) {
    composable("aiRuntimeTrace") {
        // Back pops this entry, returning to the screen beneath it.
        AiRuntimeTraceScreen(onBackClick = { navController.popBackStack() })
    }
}
