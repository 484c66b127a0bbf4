/*
 * Shows an item's title on at most two lines, ending in an ellipsis when the text is longer.
 */
package cn.fenririx.confession.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import cn.fenririx.confession.android.data.SocialRelationshipDebugItem

@Composable
internal fun SocialRelationshipItemTitle(item: SocialRelationshipDebugItem) {
    Text(
        text = item.title,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}
