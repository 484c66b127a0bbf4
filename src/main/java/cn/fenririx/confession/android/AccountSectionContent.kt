/*
 * Returns the body of a form section holding two chevron rows, delete account and technical
 * support, with a divider between them. Each row's onClick is a lambda built from Context that
 * opens its link when tapped.
 */
package cn.fenririx.confession.android

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

fun AccountSectionContent(context: Context): @Composable ColumnScope.() -> Unit = {
    IosFormRow(
        title = uiText("deleteAccount"),
        onClick = OpenDeleteAccountLink(context)
    ) {
        // With a null contentDescription, accessibility services skip the chevron and announce
        // only the row title.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
    }
    IosFormDivider()
    IosFormRow(
        title = uiText("technicalSupport"),
        onClick = OpenSupportLink(context)
    ) {
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
    }
}
