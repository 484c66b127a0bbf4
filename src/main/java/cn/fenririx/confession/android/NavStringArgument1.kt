/*
 * Configures a navigation argument as a string by setting its type on the given builder.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object NavStringArgument1 : (NavArgumentBuilder) -> Unit {
    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.StringType
    }
}
