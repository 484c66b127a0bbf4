/*
 * Shows one friend's chat settings and owns the background dialog and the photo picker behind it.
 * The friend is looked up by id in the view model's friend list. Every change goes back through
 * saveFriend as a copy of that friend with only chatBackground replaced. The list content sets
 * showBackgroundOptions, which opens the dialog. Choosing a photo or removing the background
 * closes the dialog first.
 */
package cn.fenririx.confession.android

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.resizeImageBytes
import cn.fenririx.confession.android.ui.ChatsViewModel

/**
 * One friend's chat settings: search the history, mute, and the chat background, which the
 * background options pick from the photos or remove.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChatSettingsScreen(
    chatsViewModel: ChatsViewModel,
    friendId: String,
    onBack: () -> Unit,
    onOpenSearch: (String) -> Unit,
) {
    // This is collected from the view model's friend flow, so a saved background shows up here
    // once the flow emits the updated friend.
    val friends by chatsViewModel.friends.collectAsState()
    // friend is null while the id is not in the list. In that case the list stays empty, the
    // dialog never opens and a picked image is dropped.
    val friend = friends.firstOrNull { it.id == friendId }
    // This uses plain remember, not rememberSaveable, so an open dialog does not survive a
    // configuration change.
    val showBackgroundOptions = remember { mutableStateOf(false) }
    // picked is null when the user leaves the picker without choosing. The image is resized
    // without a square crop, and if resizeImageBytes returns null the background is left as it is.
    val picker = rememberImagePicker { picked ->
        val bytes = picked?.let { resizeImageBytes(it, squareCrop = false) }
        if (bytes != null && friend != null) chatsViewModel.saveFriend(friend.copy(chatBackground = bytes))
    }
    Scaffold(
        containerColor = appBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(uiText("chatSettings")) },
                navigationIcon = { MomentDetailScreenBackButton(onBack)() }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // ChatSettingsListContent receives the dialog flag, so its rows are what open the
            // background options.
            if (friend != null) ChatSettingsListContent(showBackgroundOptions, chatsViewModel, friend, onOpenSearch)
        }
    }
    // The dialog needs both the flag and a friend, so it disappears if the friend leaves the list
    // while it is open.
    if (showBackgroundOptions.value && friend != null) {
        AlertDialog(
            onDismissRequest = { showBackgroundOptions.value = false },
            title = { Text(uiText("setChatBackground")) },
            text = {
                Column {
                    // The flag is cleared before the picker is launched, so the dialog is already
                    // gone when the photo picker covers the screen.
                    IosFormRow(title = uiText("selectBackgroundImage"), icon = Icons.Default.Image, onClick = {
                        showBackgroundOptions.value = false
                        picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    })
                    // Remove is offered only when the friend already has a background. It saves
                    // the friend with chatBackground set to null.
                    if (friend.chatBackground != null) {
                        IosFormRow(title = uiText("removeBackground"), icon = Icons.Default.Delete, isDestructive = true, onClick = {
                            showBackgroundOptions.value = false
                            chatsViewModel.saveFriend(friend.copy(chatBackground = null))
                        })
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showBackgroundOptions.value = false }) { Text(uiText("cancel")) } }
        )
    }
}
