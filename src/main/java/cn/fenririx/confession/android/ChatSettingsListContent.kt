/*
 * Adds two entries to a lazy list for one friend's chat settings: a card with a search row and a
 * mute switch, then a section with a chat-background row. Search passes the friend's id to
 * onOpenSearch. Muting writes through chatsViewModel.setFriendMuted. The background row only sets
 * the caller's shared showBackgroundOptions flag to true, leaving the owner of that state to show
 * the options.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.ui.ChatsViewModel

/**
 * An extension on LazyListScope, so it can only be called inside a lazy list's content block; each
 * item call adds one entry.
 */
internal fun LazyListScope.ChatSettingsListContent(
    showBackgroundOptions: MutableState<Boolean>,
    chatsViewModel: ChatsViewModel,
    friend: Friend,
    onOpenSearch: (String) -> Unit,
) {
    item {
        Card(shape = IosSectionShape, colors = CardDefaults.cardColors(containerColor = appCardBackground)) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The whole row is clickable, and the icon has no content description, so the
                // headline text is what describes the row.
                ListItem(headlineContent = { Text(uiText("searchChat"), fontWeight = FontWeight.Bold) }, modifier = Modifier.clickable { onOpenSearch(friend.id) }, leadingContent = { Icon(Icons.Default.Search, contentDescription = null, tint = MaterialTheme.colorScheme.primary) })
                HorizontalDivider(color = appBorder)
                // The switch shows friend.isMuted as passed in, so it only flips once the caller
                // supplies a Friend updated by the view model.
                IosFormSwitchRow(uiText("muteNotifications"), checked = friend.isMuted, onCheckedChange = { chatsViewModel.setFriendMuted(friend.id, it) }, icon = Icons.Default.NotificationsOff)
            }
        }
    }
    item {
        IosFormSection {
            // The trailing chevron is decoration only; the click handler on the row does the work.
            IosFormRow(title = uiText("setChatBackground"), icon = Icons.Default.Image, onClick = { showBackgroundOptions.value = true }) {
                Icon(Icons.Default.ChevronRight, contentDescription = null)
            }
        }
    }
}
