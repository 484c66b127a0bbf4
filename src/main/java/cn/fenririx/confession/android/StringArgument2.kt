/*
 * Sets only the string type on a navigation argument. Nullability and the default value are left
 * as the builder has them.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object StringArgument2 : (NavArgumentBuilder) -> Unit {
            override fun invoke(builder: NavArgumentBuilder) {
                builder.type = NavType.StringType
            }
        }
