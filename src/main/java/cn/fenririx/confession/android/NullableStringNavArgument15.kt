/*
 * Sets up a navigation argument as a nullable string whose default is null, so a route may leave
 * it out.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object NullableStringNavArgument15 : Function1<NavArgumentBuilder, Unit> {
    override fun invoke(it: NavArgumentBuilder) {
        it.type = NavType.StringType
        it.nullable = true
        it.defaultValue = null
    }
}
