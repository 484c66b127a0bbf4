/*
 * Collects friends, groups, preferences, moments and image search state from three view models,
 * finds the friend by friendId, and passes the screen's state holders to FriendProfileLazyContent
 * for the list body. The dialogs for avatar options, adding a group, cropping and search errors
 * are drawn after the Scaffold, each driven by its own state holder. An avatar chosen from the
 * photos sets pendingAvatarCropRequest, and the crop dialog then saves the cropped bytes as the
 * friend's avatar.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import cn.fenririx.confession.android.ui.ChatsViewModel
import cn.fenririx.confession.android.ui.ExploreViewModel
import cn.fenririx.confession.android.ui.MomentsViewModel

/**
 * A friend's profile (FriendProfileLazyContent): avatar from the photos or an image search, then
 * cropped; name, group, signature and the friend's moments; the chat and the diary from the top
 * bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FriendProfileScreen(
    chatsViewModel: ChatsViewModel,
    momentsViewModel: MomentsViewModel,
    exploreViewModel: ExploreViewModel,
    friendId: String,
    onBack: () -> Unit,
    onOpenFriendChat: () -> Unit,
    onOpenFriendDiary: () -> Unit,
    onOpenMomentDetail: (String) -> Unit,
) {
    // Friends, preferences and moments are unwrapped with by. Groups and imageSearchState stay as
    // State objects because they are handed down as State to the lazy content.
    val friends by chatsViewModel.friends.collectAsState()
    val groups = chatsViewModel.groups.collectAsState()
    val preferences by chatsViewModel.preferences.collectAsState()
    val moments by momentsViewModel.moments.collectAsState()
    val imageSearchState = exploreViewModel.imageSearchState.collectAsState()
    // The friend is null when no friend has this id, for example before the list loads. In that
    // case the body stays empty and no dialogs are shown.
    val friend = friends.firstOrNull { it.id == friendId }
    // Starts as the friend's name, which the avatar search uses as its keyword.
    val editingName = remember(friend?.id) { mutableStateOf(friend?.name.orEmpty()) }
    val isEditingName = IsEditingNameInit()
    val showAvatarOptions = ShowAvatarOptionsInit()
    val showImageResults = ShowImageResultsInit()
    val avatarImageSearchSessionId = AvatarImageSearchSessionIdInit()
    val avatarSearchError = AvatarSearchErrorInit()
    val showAddGroup = remember { ShowAddGroupInitializer() }
    val newGroupName = remember { NewGroupNameInitializer() }
    val pendingAvatarCropRequest = remember { mutableStateOf<AvatarCropRequest?>(null) }
    val signatureError = remember { mutableStateOf<String?>(null) }
    val isLoadingSignature = remember { mutableStateOf(false) }
    // These texts are resolved during composition and passed down as plain strings for use inside
    // callbacks.
    val errorOccurredText = uiText("errorOccurred")
    val signatureFailureText = uiText("signatureGenerationFailed")
    // A null result, such as a cancelled pick, is ignored. Picked bytes become a crop request,
    // which opens the crop dialog further down.
    val picker = rememberImagePicker { bytes -> bytes?.let { pendingAvatarCropRequest.value = AvatarCropRequest(sourceBytes = it) } }
    Scaffold(
        containerColor = appBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(uiText("profile")) },
                navigationIcon = { MomentDetailScreenBackButton(onBack)() },
                actions = {
                    IconButton(onClick = onOpenFriendDiary) { Icon(Icons.AutoMirrored.Filled.MenuBook, contentDescription = uiText("viewDiary")) }
                    IconButton(onClick = onOpenFriendChat) { Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = uiText("send")) }
                }
            )
        }
    ) { padding ->
        if (friend != null) {
            // Moments are filtered to those whose authorId equals friendId on each recomposition.
            // The signature is read under the key "friend_signature_" plus the id, so friendId
            // "42" reads "friend_signature_42", and a missing entry gives an empty string.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = FriendProfileLazyContent(
                    friendMoments = moments.filter { it.authorId == friendId },
                    friend = friend,
                    editingName = editingName,
                    showAvatarOptions = showAvatarOptions,
                    showAddGroup = showAddGroup,
                    groups = groups,
                    isEditingName = isEditingName,
                    viewModel = chatsViewModel,
                    showImageResults = showImageResults,
                    imageSearchState = imageSearchState,
                    avatarImageSearchSessionId = avatarImageSearchSessionId,
                    exploreViewModel = exploreViewModel,
                    errorOccurredText = errorOccurredText,
                    avatarSearchError = avatarSearchError,
                    pendingAvatarCropRequest = pendingAvatarCropRequest,
                    signature = preferences.runtime.signatures["friend_signature_$friendId"].orEmpty(),
                    signatureError = signatureError,
                    isLoadingSignature = isLoadingSignature,
                    friendId = friendId,
                    signatureFailureText = signatureFailureText,
                    onOpenMoment = onOpenMomentDetail,
                )
            )
        }
    }
    // The dialogs below need a non-null friend for their copy calls, so nothing after this line
    // runs when the friend is missing.
    if (friend == null) return
    // The photo path goes through FriendProfilePickAvatarImage and the picker. The search path
    // hands the current editingName and the user profile to AvatarImageSearchAction.
    if (showAvatarOptions.value) {
        AvatarOptionsDialog(
            onDismiss = FriendProfileHideAvatarOptions(showAvatarOptions),
            onFromPhoto = FriendProfilePickAvatarImage(picker, showAvatarOptions, avatarImageSearchSessionId, showImageResults),
            onSearchImage = {
                AvatarImageSearchAction(
                    exploreViewModel, showAvatarOptions, pendingAvatarCropRequest, avatarImageSearchSessionId, showImageResults,
                    editingName, preferences.userProfile, errorOccurredText, avatarSearchError
                )
            }
        )
    }
    if (showAddGroup.value) {
        AlertDialog(
            onDismissRequest = { showAddGroup.value = false },
            title = { Text(uiText("addGroup")) },
            text = { IosTransparentTextField(value = newGroupName.value, onValueChange = NewGroupNameChange(newGroupName), placeholder = uiText("groupName")) },
            confirmButton = {
                TextButton(onClick = {
                    // As SaveGroupAction: a blank name is not saved; the input is cleared either way.
                    val name = newGroupName.value.trim()
                    if (name.isNotBlank()) {
                        // The group is saved first and then the friend is moved into it. Both use
                        // the friend value captured in this composition.
                        chatsViewModel.saveGroup(name)
                        chatsViewModel.saveFriend(friend.copy(group = name))
                    }
                    newGroupName.value = ""
                    showAddGroup.value = false
                }) { Text(uiText("createAndAdd")) }
            },
            dismissButton = { TextButton(onClick = { showAddGroup.value = false }) { Text(uiText("cancel")) } }
        )
    }
    // The crop dialog stays up while a request exists. Both cropping and dismissing clear the
    // request, and only cropping saves the new avatar.
    pendingAvatarCropRequest.value?.let { request ->
        AvatarCropDialog(
            request = request,
            onCropped = { cropped ->
                chatsViewModel.saveFriend(friend.copy(avatar = cropped))
                pendingAvatarCropRequest.value = null
            },
            onDismiss = { pendingAvatarCropRequest.value = null }
        )
    }
    // A search error is shown until ClearAvatarSearchError clears it.
    avatarSearchError.value?.let { message ->
        MessageDialog(message, { ClearAvatarSearchError(avatarSearchError) })
    }
}
