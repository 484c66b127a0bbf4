package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.GenerateFriendDraft
import cn.fenririx.confession.android.data.blankPersonaBackgroundAttributes
import cn.fenririx.confession.android.data.decodePersonaBackgroundAttributes
import cn.fenririx.confession.android.data.defaultPersonaBackgroundAttributes
import cn.fenririx.confession.android.ui.ChatsViewModel
import cn.fenririx.confession.android.ui.ExploreViewModel

/**
 * Creates a friend (friendId "new") or edits the friend with friendId. A new friend starts from
 * draft; an existing one from its stored fields. Save and cancel both close the editor.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FriendEditorScreen(
    viewModel: ChatsViewModel,
    friendViewModel: ExploreViewModel,
    friendId: String,
    draft: GenerateFriendDraft,
    onBack: () -> Unit
) {
    val languageCode = LocalAppLanguage.current
    val friends = viewModel.friends.collectAsState()
    val groups = viewModel.groups.collectAsState()
    val imageSearchState = friendViewModel.imageSearchState.collectAsState()
    val existing = friends.value.firstOrNull { it.id == friendId }
    // The fields start from the stored friend once it is known, otherwise from the draft.
    val name = remember(existing?.id) { mutableStateOf(existing?.name ?: draft.name) }
    val profession = remember(existing?.id) { mutableStateOf(existing?.profession ?: draft.profession) }
    val personality = remember(existing?.id) { mutableStateOf(existing?.personality ?: draft.personality) }
    val relationship = remember(existing?.id) { mutableStateOf(existing?.relationship ?: draft.relationship) }
    val prototype = remember(existing?.id) { mutableStateOf((if (existing != null) existing.prototype else draft.prototype).orEmpty()) }
    val customPrompt = remember(existing?.id) { mutableStateOf((if (existing != null) existing.customPrompt else draft.customPrompt).orEmpty()) }
    val sourceType = remember(existing?.id) { mutableStateOf(if (existing != null) existing.sourceType.orEmpty() else draft.sourceType) }
    val group = remember(existing?.id) { mutableStateOf(existing?.group.orEmpty()) }
    val avatarBytes = remember(existing?.id) { mutableStateOf(existing?.avatar) }
    val backgroundAttributes = remember(existing?.id) {
        decodePersonaBackgroundAttributes(
            existing?.personaProfileJson ?: draft.personaProfileJson,
            existing?.let { defaultPersonaBackgroundAttributes(it, languageCode) } ?: blankPersonaBackgroundAttributes(languageCode),
            languageCode
        ).toMutableStateList()
    }
    val showAvatarOptions = ShowAvatarOptionsInit()
    val showImageResults = ShowImageResultsInit()
    val avatarImageSearchSessionId = AvatarImageSearchSessionIdInit()
    val pendingAvatarCropRequest = remember { mutableStateOf<AvatarCropRequest?>(null) }
    val editorErrorMessage = remember { EditorErrorMessageInitializer() }
    val isGeneratingFromPrototype = remember { IsGeneratingFromPrototypeInitializer() }
    val showMoreOptions = remember { mutableStateOf(false) }
    val showGroupList = remember { mutableStateOf(false) }
    val showAddGroup = remember { ShowAddGroupInitializer() }
    val newGroupName = remember { NewGroupNameInitializer() }
    val clearInputFocus = rememberClearInputFocusAction()
    val errorOccurredText = uiText("errorOccurred")
    val unnamedFriendText = uiText("unnamedFriend")
    val trimmedPrototype = prototype.value.trim()
    val canSave = name.value.isNotBlank() && !isGeneratingFromPrototype.value
    val picker = rememberImagePicker { bytes -> bytes?.let { pendingAvatarCropRequest.value = AvatarCropRequest(sourceBytes = it) } }
    // Leaving the editor drops its image search, unless a newer search owns the state.
    DisposableEffect(friendViewModel) {
        onDispose { friendViewModel.clearImageSearchSession(avatarImageSearchSessionId.value) }
    }
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(if (existing == null) uiText("newFriend") else uiText("editFriend")) },
                navigationIcon = { FriendEditorCancelButton(onBack)() },
                actions = { FriendEditorSaveButton(
                    canSave,
                    backgroundAttributes,
                    viewModel,
                    existing,
                    onBack,
                    profession,
                    personality,
                    name,
                    unnamedFriendText,
                    avatarBytes,
                    relationship,
                    prototype,
                    customPrompt,
                    sourceType,
                    group
                )(this) }
            )
        },
        containerColor = appBackground,
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.padding(innerPadding).clearFocusOnOutsideTap(clearInputFocus),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            item {
                IosFormSection(title = uiText("basicInfo"), content = { FriendEditorFormSection(name, showAvatarOptions, avatarBytes, unnamedFriendText)(this) })
            }
            if (showImageResults.value) {
                item {
                    val sessionId = avatarImageSearchSessionId.value
                    AvatarSearchResultsCard(
                        results = imageSearchState.value.resultsForSession(sessionId),
                        isLoading = imageSearchState.value.isLoadingForSession(sessionId),
                        canLoadMore = imageSearchState.value.canLoadMoreForSession(sessionId),
                        isLoadingMore = imageSearchState.value.isLoadingMoreForSession(sessionId),
                        loadMoreError = imageSearchState.value.loadMoreErrorForSession(sessionId),
                        onLoadMore = FriendEditorLoadMoreAction(friendViewModel, avatarImageSearchSessionId, errorOccurredText, editorErrorMessage),
                        onPickResult = FriendEditorImageSelectedHandler(
                            friendViewModel,
                            pendingAvatarCropRequest,
                            avatarImageSearchSessionId,
                            errorOccurredText,
                            editorErrorMessage
                        )
                    )
                }
            }
            item {
                IosFormSection(
                    title = uiText("prototypeOptional"),
                    content = { PrototypeRowContent(
                        prototype = prototype,
                        canGenerate = trimmedPrototype.isNotBlank() && !isGeneratingFromPrototype.value,
                        clearInputFocus = clearInputFocus,
                        exploreViewModel = friendViewModel,
                        trimmedPrototype = trimmedPrototype,
                        isGeneratingFromPrototype = isGeneratingFromPrototype,
                        backgroundAttributes = backgroundAttributes,
                        languageCode = languageCode,
                        name = name,
                        profession = profession,
                        personality = personality,
                        relationship = relationship,
                        customPrompt = customPrompt,
                        sourceType = sourceType,
                        showMoreOptions = showMoreOptions,
                        errorOccurredText = errorOccurredText,
                        editorErrorMessage = editorErrorMessage
                    )(this) }
                )
            }
            item {
                IosFormSection(title = uiText("groupOptional")) {
                    FriendEditorGroupSection(group, groups, showGroupList, showAddGroup)
                }
            }
            item {
                IosFormSection { FriendEditorMoreOptionsSection(showMoreOptions) }
            }
            if (showMoreOptions.value) {
                item {
                    IosFormSection {
                        IosFormTextRow(title = uiText("profession"), value = profession.value, onValueChange = { profession.value = it })
                        IosFormDivider()
                        IosFormTextRow(title = uiText("personality"), value = personality.value, onValueChange = { personality.value = it })
                        IosFormDivider()
                        IosFormTextRow(title = uiText("relationship"), value = relationship.value, onValueChange = { relationship.value = it })
                    }
                }
                item {
                    IosFormSection(title = uiText("advancedSettings")) {
                        IosTransparentTextField(
                            value = customPrompt.value,
                            onValueChange = remember(customPrompt) { CustomPromptChangeHandler(customPrompt) },
                            placeholder = uiText("friendAdvancedSettingsPlaceholder"),
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                            singleLine = false
                        )
                    }
                }
                item {
                    IosFormSection(title = uiText("personaBackground"), content = { FriendEditorAttributeSection(backgroundAttributes)(this) })
                }
            }
        }
    }
    if (showAvatarOptions.value) {
        AvatarOptionsDialog(
            onDismiss = CloseAvatarOptionsAction(showAvatarOptions),
            onFromPhoto = PickAvatarImageAction(picker, showAvatarOptions, avatarImageSearchSessionId, showImageResults),
            onSearchImage = SearchAvatarImagesAction(
                friendViewModel,
                trimmedPrototype.ifBlank { name.value.trim() },
                showAvatarOptions,
                pendingAvatarCropRequest,
                avatarImageSearchSessionId,
                showImageResults,
                errorOccurredText,
                editorErrorMessage
            )
        )
    }
    pendingAvatarCropRequest.value?.let { request ->
        AvatarCropDialog(
            request = request,
            onCropped = { cropped ->
                avatarBytes.value = cropped
                pendingAvatarCropRequest.value = null
            },
            onDismiss = { pendingAvatarCropRequest.value = null }
        )
    }
    if (showAddGroup.value) {
        AlertDialog(
            onDismissRequest = { showAddGroup.value = false },
            title = { Text(uiText("createGroup")) },
            text = {
                IosTransparentTextField(value = newGroupName.value, onValueChange = NewGroupNameChange(newGroupName), placeholder = uiText("groupName"))
            },
            confirmButton = { TextButton(onClick = SaveGroupAction(viewModel, newGroupName, group, showAddGroup)) { Text(uiText("create")) } },
            dismissButton = { TextButton(onClick = { showAddGroup.value = false }) { Text(uiText("cancel")) } }
        )
    }
    editorErrorMessage.value?.let { message ->
        MessageDialog(message, ClearEditorError(editorErrorMessage))
    }
}
