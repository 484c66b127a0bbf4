/*
 * A muted section label that shows the localized friends title.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ManageFriendsHeader() {
    // Uses the same muted labelLarge style as IosFormSection titles, with 6dp of extra vertical
    // space.
    Text(uiText("friends"), color = appMutedText, style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp))
}
