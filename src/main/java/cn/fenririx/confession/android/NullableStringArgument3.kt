/*
 * Configures a string navigation argument that allows null and defaults to null, so it may be left
 * out.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object NullableStringArgument3 : (NavArgumentBuilder) -> Unit {
        override fun invoke(builder: NavArgumentBuilder) {
            builder.type = NavType.StringType
            builder.nullable = true
            builder.defaultValue = null
        }
    }
