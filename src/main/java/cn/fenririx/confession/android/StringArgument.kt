/*
 * Marks a navigation argument as a string type only. Unlike NullableStringArgument, it leaves
 * nullability and the default value unset.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object StringArgument : (NavArgumentBuilder) -> Unit {
        override fun invoke(builder: NavArgumentBuilder) {
            builder.type = NavType.StringType
        }
    }
