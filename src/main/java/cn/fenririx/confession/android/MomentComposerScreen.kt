/*
 * Gathers the inputs for a new moment into remembered state. It hands them to
 * MomentComposerScreenFormSection along with momentsViewModel, userProfile and onBack. The author
 * is chosen with isSelfPost plus selectedAuthorId. The audience is restricted plus the two
 * selection lists. Friends and groups come from ChatsViewModel. A generation error is stored in
 * generationErrorMessage, which shows a dialog until it is dismissed.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.data.resizeImageBytes
import cn.fenririx.confession.android.ui.ChatsViewModel
import cn.fenririx.confession.android.ui.MomentsViewModel

/**
 * Writes a moment as the user, or has a chosen friend generate one from an optional prompt; both
 * take an optional image and may limit which groups and friends can interact with it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MomentComposerScreen(
    userProfile: UserProfile,
    chatsViewModel: ChatsViewModel,
    momentsViewModel: MomentsViewModel,
    onBack: () -> Unit,
) {
    // Used both for the list of possible authors and for the allowed-friends list.
    val friends = chatsViewModel.friends.collectAsState()
    val groups = chatsViewModel.groups.collectAsState()
    // Starts as true, meaning the user posts. Picking a friend sets it to false.
    val isSelfPost = remember { mutableStateOf(true) }
    // Keeps the last chosen friend even after switching back to the user. The check mark also
    // requires !isSelfPost, so only one row is ever checked.
    val selectedAuthorId = remember { MomentComposerScreenSelectedAuthorId() }
    val customPrompt = remember { MomentComposerScreenCustomPrompt() }
    // Null until an image is picked.
    val imageData = remember { mutableStateOf<ByteArray?>(null) }
    // Switching this off hides the group and friend pickers, but leaves the lists' contents as
    // they were.
    val restricted = remember { MomentComposerScreenRestricted() }
    val isGenerating = remember { MomentComposerScreenIsGenerating() }
    // A non-null message shows the error dialog at the bottom of the screen.
    val generationErrorMessage = remember { MomentComposerScreenGenerationErrorMessage() }
    // A snapshot state list, so adding or removing a group recomposes the check marks and the
    // counts.
    val selectedGroups = remember { mutableStateListOf<String>() }
    val selectedFriendIds = remember { mutableStateListOf<String>() }
    // Picked bytes are resized without a square crop, so the image keeps its aspect ratio. Null
    // bytes set imageData to null.
    val picker = rememberImagePicker { bytes -> imageData.value = bytes?.let { resizeImageBytes(it, squareCrop = false) } }
    // The top bar reuses MomentDetailScreenBackButton, which simply calls onBack.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(uiText("writeMoment")) },
                navigationIcon = { MomentDetailScreenBackButton(onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = appBackground),
            )
        },
        containerColor = appBackground,
    ) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The "myself" row comes first, and each friend row has a divider placed before it.
            IosFormSection(title = uiText("selectPublisher")) {
                IosSelectionRow(title = uiText("myself"), selected = isSelfPost.value, onClick = { isSelfPost.value = true })
                friends.value.forEach { friend ->
                    IosFormDivider()
                    IosSelectionRow(
                        title = friend.name,
                        selected = !isSelfPost.value && selectedAuthorId.value == friend.id,
                        onClick = {
                            isSelfPost.value = false
                            selectedAuthorId.value = friend.id
                        },
                    )
                }
            }
            // The same text is the moment itself when posting as the user, a prompt for a friend.
            if (isSelfPost.value) {
                IosFormSection(title = uiText("momentContent"), content = { CustomPromptField(customPrompt)(this) })
            } else {
                IosFormSection(title = uiText("promptOptional"), content = { PromptPlaceholderField(customPrompt)(this) })
            }
            IosFormSection(title = uiText("momentImage"), content = { ImagePickerSection(picker, imageData)(this) })
            IosFormSection(title = uiText("visibilityAndComment")) {
                IosFormSwitchRow(
                    title = uiText("limitMomentAudience"),
                    checked = restricted.value,
                    onCheckedChange = RestrictedToggleHandler(restricted),
                    icon = Icons.Default.Lock,
                )
            }
            if (restricted.value) {
                IosFormSection(title = uiText("allowedGroups")) {
                    // The index check puts dividers only between rows, never above the first one.
                    groups.value.forEachIndexed { index, group ->
                        if (index > 0) IosFormDivider()
                        // remove returns false when the group was absent, and only then is it
                        // added, so each tap flips membership. With [A] selected, tapping A
                        // empties the list and tapping B gives [A, B].
                        IosSelectionRow(title = group, selected = group in selectedGroups, onClick = {
                            if (!selectedGroups.remove(group)) selectedGroups.add(group)
                        })
                    }
                }
                IosFormSection(title = uiText("allowedFriends")) {
                    friends.value.forEachIndexed { index, friend ->
                        if (index > 0) IosFormDivider()
                        IosSelectionRow(title = friend.name, selected = friend.id in selectedFriendIds, onClick = {
                            if (!selectedFriendIds.remove(friend.id)) selectedFriendIds.add(friend.id)
                        })
                    }
                }
                // A summary of the restriction. For example, two groups and one friend selected
                // show the counts 2 and 1.
                AudienceLabel(
                    listOf(
                        uiText("audienceLimited"),
                        uiText("audienceGroupsCount", selectedGroups.size),
                        uiText("audienceFriendsCount", selectedFriendIds.size),
                    ),
                )()
            }
            // Invoked with the Column's scope. The fallback failure text is resolved here and
            // passed in with the state holders.
            MomentComposerScreenFormSection(
                isSelfPost = isSelfPost,
                momentsViewModel = momentsViewModel,
                userProfile = userProfile,
                selectedGroups = selectedGroups,
                selectedFriendIds = selectedFriendIds,
                onBack = onBack,
                customPrompt = customPrompt,
                imageData = imageData,
                restricted = restricted,
                isGenerating = isGenerating,
                selectedAuthorId = selectedAuthorId,
                generateMomentFallbackFailure = uiText("generateMomentFallbackFailure"),
                generationErrorMessage = generationErrorMessage,
            )(this)
        }
    }
    // Dismissing the dialog sets the message to null, which removes it on the next recomposition.
    generationErrorMessage.value?.let { message ->
        MessageDialog(message, { generationErrorMessage.value = null }, uiText("generateMomentErrorTitle"))
    }
}
