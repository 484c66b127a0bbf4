package cn.fenririx.confession.android

import androidx.compose.runtime.Composable

/**
 * Stands in for the moments list while the user has posted none.
 */
@Composable
internal fun EmptyMomentsItem() {
    EmptyStateCard(title = uiText("noMomentsYet"), message = "")
}
