/*
 * Picks the filled Material icon drawn for each main tab, for example Groups for Chats and Edit
 * for Moments. Every icon passes a null content description, so accessibility services treat it as
 * decorative.
 */
package cn.fenririx.confession.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun TabIcon(tab: MainTab) {
    when (tab) {
        MainTab.Chats -> Icon(Icons.Default.Groups, contentDescription = null)
        MainTab.Moments -> Icon(Icons.Default.Edit, contentDescription = null)
        MainTab.Explore -> Icon(Icons.Default.AutoAwesome, contentDescription = null)
        MainTab.Settings -> Icon(Icons.Default.Settings, contentDescription = null)
    }
}
