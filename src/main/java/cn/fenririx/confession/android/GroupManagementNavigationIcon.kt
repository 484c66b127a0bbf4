/*
 * Returns a navigation slot lambda that draws a 返回 text button which calls onBack when clicked.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal fun groupManagementNavigationIcon(onBack: () -> Unit): (@Composable RowScope.() -> Unit) = {
    TextButton(onClick = onBack) { Text("返回") }
}
