/*
 * Sets up a navigation argument as a nullable string that defaults to null, so a route may leave
 * it out.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object NullableStringArgument : (NavArgumentBuilder) -> Unit {
        override fun invoke(builder: NavArgumentBuilder) {
            builder.type = NavType.StringType
            builder.nullable = true
            builder.defaultValue = null
        }
    }
