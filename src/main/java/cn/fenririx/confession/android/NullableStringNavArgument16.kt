/*
 * Makes a navigation argument an optional string: nullable, with null as its value when the route
 * omits it.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object NullableStringNavArgument16 : Function1<NavArgumentBuilder, Unit> {
    override fun invoke(it: NavArgumentBuilder) {
        it.type = NavType.StringType
        it.nullable = true
        it.defaultValue = null
    }
}
