/*
 * Owns the state for the user's profile page and hands it to selfProfileListContent and three
 * overlays. Moments and image search results are collected from the view models; the rest are
 * local states. A picked photo sets pendingAvatarCropRequest, which opens AvatarCropDialog, and
 * the search action is given the same state. A finished crop is saved through
 * settingsViewModel.updateProfile, and messages in avatarSearchError show in a MessageDialog.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.ui.ExploreViewModel
import cn.fenririx.confession.android.ui.MomentsViewModel
import cn.fenririx.confession.android.ui.SettingsViewModel

/**
 * The user's own profile: avatar (from photos or an image search, then cropped), nickname,
 * signature (stored under the user's id) and the user's moments, newest first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SelfProfileScreen(
    user: UserProfile,
    signatures: Map<String, String>,
    momentsViewModel: MomentsViewModel,
    exploreViewModel: ExploreViewModel,
    settingsViewModel: SettingsViewModel,
    onBack: () -> Unit,
    onOpenMomentDetail: (String) -> Unit,
) {
    // collectAsState recomposes the screen on each emission of the moments flow, and the user's
    // moments are filtered again each time.
    val moments = momentsViewModel.moments.collectAsState()
    val imageSearchState = exploreViewModel.imageSearchState.collectAsState()
    // This state is remembered without a key, so it keeps the first nickname it saw.
    // SelfProfileHeaderItem reseeds it from the profile when editing starts.
    val editingName = remember { mutableStateOf(user.nickname) }
    val showAvatarOptions = ShowAvatarOptionsInit()
    val isEditingName = IsEditingNameInit()
    val showImageResults = ShowImageResultsInit()
    val avatarImageSearchSessionId = AvatarImageSearchSessionIdInit()
    val avatarSearchError = AvatarSearchErrorInit()
    val pendingAvatarCropRequest = remember { mutableStateOf<AvatarCropRequest?>(null) }
    // The text is resolved here and passed down as a plain string, for the list and the search
    // action to show.
    val errorOccurredText = uiText("errorOccurred")
    // A cancelled pick or an unreadable file leaves the crop request unset, so no crop dialog
    // opens. Picked bytes become the crop's source.
    val picker = rememberImagePicker { bytes -> bytes?.let { pendingAvatarCropRequest.value = AvatarCropRequest(sourceBytes = it) } }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(uiText("profile")) },
                navigationIcon = { MomentDetailScreenBackButton(onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = appBackground),
            )
        },
        containerColor = appBackground,
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The filter and sort run over all moments on every recomposition of this scope. For
            // example, the user's moments at times 5, 9 and 7 come out as 9, 7, 5. signature falls
            // back to an empty string when there is no entry under user.userId.
            selfProfileListContent(
                selfMoments = moments.value.filter { it.authorId == user.userId }.sortedByDescending { it.timestamp },
                userProfile = user,
                editingName = editingName,
                showAvatarOptions = showAvatarOptions,
                isEditingName = isEditingName,
                settingsViewModel = settingsViewModel,
                showImageResults = showImageResults,
                imageSearchState = imageSearchState,
                avatarImageSearchSessionId = avatarImageSearchSessionId,
                exploreViewModel = exploreViewModel,
                errorOccurredText = errorOccurredText,
                avatarSearchError = avatarSearchError,
                pendingAvatarCropRequest = pendingAvatarCropRequest,
                signature = signatures[user.userId].orEmpty(),
                onOpenMoment = onOpenMomentDetail,
            )
        }
    }
    // The options dialog is composed only while showAvatarOptions is true.
    if (showAvatarOptions.value) {
        AvatarOptionsDialog(
            onDismiss = CloseAvatarOptionsAction(showAvatarOptions),
            onFromPhoto = PickAvatarImageAction(picker, showAvatarOptions, avatarImageSearchSessionId, showImageResults),
            onSearchImage = {
                AvatarImageSearchAction(
                    exploreViewModel,
                    showAvatarOptions,
                    pendingAvatarCropRequest,
                    avatarImageSearchSessionId,
                    showImageResults,
                    editingName,
                    user,
                    errorOccurredText,
                    avatarSearchError,
                )
            },
        )
    }
    // Both crop and dismiss clear the request, which closes the dialog. The crop goes into a copy
    // of user, so the other profile fields are saved as this screen last received them.
    pendingAvatarCropRequest.value?.let { request ->
        AvatarCropDialog(
            request = request,
            onCropped = { cropped ->
                settingsViewModel.updateProfile(user.copy(avatar = cropped))
                pendingAvatarCropRequest.value = null
            },
            onDismiss = { pendingAvatarCropRequest.value = null },
        )
    }
    // Composed only while avatarSearchError holds a message.
    avatarSearchError.value?.let { message ->
        MessageDialog(message, { ClearAvatarSearchError(avatarSearchError) })
    }
}
