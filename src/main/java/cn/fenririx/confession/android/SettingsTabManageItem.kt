/*
 * Renders a stateless settings section with one row that calls the caller's onOpenManage when
 * tapped.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.SettingsTabManageItem(
    onOpenManage: () -> Unit
) {
    // Unlike the other settings sections in these files, this IosFormSection is given no title
    // argument.
    IosFormSection {
        IosFormRow(
            title = uiText("manageFriendsAndGroups"),
            icon = Icons.Default.Groups,
            onClick = onOpenManage,
            trailing = { Icon(Icons.Default.ChevronRight, contentDescription = null) }
        )
    }
}
