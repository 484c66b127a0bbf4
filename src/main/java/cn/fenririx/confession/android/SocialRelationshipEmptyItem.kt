/*
 * Shows a card with the given title and a no-data message, used for an empty relationship debug
 * list.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.SocialRelationshipEmptyItem(relationshipDebugTitle: String) {
    EmptyStateCard(
        title = relationshipDebugTitle,
        message = uiText("noDebugData"),
    )
}
