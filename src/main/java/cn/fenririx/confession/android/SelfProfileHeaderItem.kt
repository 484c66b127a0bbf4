/*
 * Draws the profile section from state owned by the caller. Tapping the avatar runs
 * ShowAvatarOptions with showAvatarOptions, which the caller watches to open its dialog. The
 * nickname row switches on isEditingName between a read-only row and an editor. editingName holds
 * the draft, and only Save sends it to settingsViewModel.updateProfile.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.ui.SettingsViewModel

/**
 * The user's avatar (tap: choose or search an image) and nickname (edit, then save or cancel).
 */
@Composable
internal fun SelfProfileHeaderItem(
    userProfile: UserProfile,
    editingName: MutableState<String>,
    showAvatarOptions: MutableState<Boolean>,
    isEditingName: MutableState<Boolean>,
    settingsViewModel: SettingsViewModel,
) {
    IosFormSection(title = uiText("profileSection")) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The whole 80dp avatar is the tap target, and the nickname is passed as its
            // fallbackText.
            AvatarImage(
                avatar = userProfile.avatar,
                fallbackText = userProfile.nickname,
                modifier = Modifier.size(80.dp).clickable(onClick = ShowAvatarOptions(showAvatarOptions)),
            )
            Text(uiText("tapAvatarToEdit"), color = appMutedText, style = MaterialTheme.typography.labelSmall)
        }
        IosFormDivider()
        // isEditingName picks the mode. Save and Cancel both set it back to false.
        if (isEditingName.value) {
            // Each keystroke goes only into editingName; the stored profile is unchanged until
            // Save.
            IosFormTextRow(title = uiText("nickname"), value = editingName.value, onValueChange = { editingName.value = it })
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // Cancelling puts the stored name back, so a discarded edit is not searched by.
                TextButton(onClick = {
                    editingName.value = userProfile.nickname
                    isEditingName.value = false
                }) { Text(uiText("cancel")) }
                // Save sends a copy of the current profile with the draft nickname. The draft is
                // not trimmed or checked here, so an empty name is passed on as typed. The
                // read-only row then shows userProfile.nickname, which changes only when the
                // caller passes a new profile.
                TextButton(onClick = {
                    settingsViewModel.updateProfile(userProfile.copy(nickname = editingName.value))
                    isEditingName.value = false
                }) { Text(uiText("save")) }
            }
        } else {
            // Entering edit mode first seeds the draft from the stored nickname, so text left over
            // from an earlier edit never shows.
            IosFormRow(
                title = uiText("nickname"),
                value = userProfile.nickname,
                onClick = {
                    editingName.value = userProfile.nickname
                    isEditingName.value = true
                },
                trailing = { Icon(Icons.Default.Edit, contentDescription = uiText("edit"), tint = appMutedText) },
            )
        }
    }
}
