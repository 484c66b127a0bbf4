/*
 * Used as a navArgument builder block, it sets the argument's type to string and leaves every
 * other setting at its default.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object DirectChatFriendIdArgument : (NavArgumentBuilder) -> Unit {

    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.StringType
    }
}
