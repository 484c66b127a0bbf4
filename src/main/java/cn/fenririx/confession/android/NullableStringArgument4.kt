/*
 * Declares a navigation argument as a nullable string with a null default, so routes may omit it.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object NullableStringArgument4 : (NavArgumentBuilder) -> Unit {
        override fun invoke(builder: NavArgumentBuilder) {
            builder.type = NavType.StringType
            builder.nullable = true
            builder.defaultValue = null
        }
    }
