/*
 * Makes a navigation argument a string that may be null. When the route leaves it out, its default
 * is null.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object NullableStringArgument2 : (NavArgumentBuilder) -> Unit {
        override fun invoke(builder: NavArgumentBuilder) {
            builder.type = NavType.StringType
            builder.nullable = true
            builder.defaultValue = null
        }
    }
