/*
 * Starts an avatar image search from the profile screen, driven entirely through shared Compose
 * state. It closes the avatar options, drops any pending crop request, opens the results panel and
 * asks the view model for a new session id. It then searches by keyword under that id. Errors are
 * written into avatarSearchError by the error callback.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.ui.ExploreViewModel

internal fun AvatarImageSearchAction(
    exploreViewModel: ExploreViewModel,
    showAvatarOptions: MutableState<Boolean>,
    pendingAvatarCropRequest: MutableState<AvatarCropRequest?>,
    avatarImageSearchSessionId: MutableState<String>,
    showImageResults: MutableState<Boolean>,
    editingName: MutableState<String>,
    userProfile: UserProfile,
    errorOccurredText: String,
    avatarSearchError: MutableState<String?>
) {
    showAvatarOptions.value = false
    pendingAvatarCropRequest.value = null
    // The new id is stored before searchImages reads it back, so the search call and the shared
    // state carry the same session id.
    avatarImageSearchSessionId.value = exploreViewModel.newImageSearchSessionId()
    // Setting this true makes selfProfileListContent add the avatar search item on its next build.
    showImageResults.value = true
    // Search by the name being edited, or by the profile nickname when it is blank
    val keyword = editingName.value.takeIf { it.isNotBlank() } ?: userProfile.nickname
    exploreViewModel.searchImages(
        keyword,
        avatarImageSearchSessionId.value,
        ImageSearchResultsCallback(),
        ImageSearchErrorCallback(errorOccurredText, avatarSearchError)
    )
}
