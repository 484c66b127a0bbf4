/*
 * Configures a navigation argument as a nullable string that defaults to null, so the route can be
 * opened without it.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object NullableStringNavArgument17 : Function1<NavArgumentBuilder, Unit> {
    override fun invoke(it: NavArgumentBuilder) {
        it.type = NavType.StringType
        it.nullable = true
        it.defaultValue = null
    }
}
