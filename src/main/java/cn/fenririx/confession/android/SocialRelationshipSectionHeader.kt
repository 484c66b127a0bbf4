/*
 * Shows a section banner whose title appends the item count, so a section "Friends" with 3 items
 * reads "Friends (3)", with an empty subtitle.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.fenririx.confession.android.data.SocialRelationshipDebugSection

@Composable
internal fun LazyItemScope.SocialRelationshipSectionHeader(section: SocialRelationshipDebugSection) {
    SectionBanner(
        title = "${section.title} (${section.items.size})",
        subtitle = "",
    )
}
