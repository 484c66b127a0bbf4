/*
 * Starts an avatar image search: it closes the options, drops any pending crop request, opens a
 * fresh search session and shows the results area. Results passed to the callback are ignored.
 * Errors go through SearchErrorHandler into editorErrorMessage.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

import cn.fenririx.confession.android.ui.ExploreViewModel

internal class SearchAvatarImagesAction(
    private val exploreViewModel: ExploreViewModel,
    private val avatarSearchQuery: String,
    private val showAvatarOptions: MutableState<Boolean>,
    private val pendingAvatarCropRequest: MutableState<AvatarCropRequest?>,
    private val avatarImageSearchSessionId: MutableState<String>,
    private val showImageResults: MutableState<Boolean>,
    private val errorOccurredText: String,
    private val editorErrorMessage: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        showAvatarOptions.value = false
        pendingAvatarCropRequest.value = null
        // This id must be set before searchImages runs, because the call reads it back from this
        // state.
        avatarImageSearchSessionId.value = exploreViewModel.newImageSearchSessionId()
        showImageResults.value = true
        exploreViewModel.searchImages(
            avatarSearchQuery,
            avatarImageSearchSessionId.value,
            IgnoreImageSearchResults,
            SearchErrorHandler(errorOccurredText, editorErrorMessage)
        )
    }
}
