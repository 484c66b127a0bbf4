/*
 * Shows the moments empty-state card with its title and message.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.Composable

@Composable
internal fun FriendProfileMomentsEmpty() {
    EmptyStateCard(title = uiText("moments"), message = uiText("noMomentsYet"))
}
