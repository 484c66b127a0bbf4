/*
 * Shows the contact-us screen and reads nothing from its entry. It only passes a back callback
 * built on the shared controller.
 */
package cn.fenririx.confession.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class ContactUsRoute(
    private val navController: NavHostController,
) {

    /**
     * The scope and entry parameters are never read, hence the unused suppression; they keep the
     * same signature as the other route classes.
     */
    @Composable
    @Suppress("unused")
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        ContactUsScreen(
            onBack = PopBackStackAction(navController),
        )
    }
}
