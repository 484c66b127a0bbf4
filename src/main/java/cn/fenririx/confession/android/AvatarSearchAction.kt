/*
 * Runs an avatar image search as a no-argument callback. It hides the avatar options, drops any
 * pending crop request, shows the image results, and then starts the search.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.ui.ExploreViewModel

private class AvatarSearchAction(
    private val exploreViewModel: ExploreViewModel,
    private val avatarSearchQuery: String,
    private val showAvatarOptions: MutableState<Boolean>,
    private val pendingAvatarCropRequest: MutableState<AvatarCropRequest?>,
    private val avatarImageSearchSessionId: MutableState<String>,
    private val showImageResults: MutableState<Boolean>,
    private val errorOccurredText: String,
    private val avatarSearchError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        showAvatarOptions.value = false
        pendingAvatarCropRequest.value = null
        // A fresh session id is stored first, so searchImages receives the same value that other
        // holders of this state can read.
        avatarImageSearchSessionId.value = exploreViewModel.newImageSearchSessionId()
        showImageResults.value = true
        // Results go to a callback that ignores them, and any failure only sets the error state to
        // the given text.
        exploreViewModel.searchImages(
            avatarSearchQuery,
            avatarImageSearchSessionId.value,
            { _ -> },
            { _ -> avatarSearchError.value = errorOccurredText }
        )
    }
}
