/*
 * Adds the "aiPromptCatalog" destination to the navigation graph, showing AiPromptCatalogScreen.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

fun NavGraphBuilder.aiPromptCatalogScreen(navController: NavHostController) {
    composable("aiPromptCatalog") {
        // Back pops this entry, returning to the screen beneath it.
        AiPromptCatalogScreen(onBackClick = { navController.popBackStack() })
    }
}
