/*
 * Renders the avatar image-search results card, reading each value from the shared image search
 * state for the current avatar search session id only. Loading more and picking a result both go
 * through the explore view model with that same session id. Failures from either are written into
 * the shared avatar error state, using the supplied generic text when the message is blank.
 * Picking a result first clears any pending crop request, and a new one is set only once the
 * download delivers bytes.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cn.fenririx.confession.android.ui.ExploreViewModel
import cn.fenririx.confession.android.ui.ImageSearchUiState

internal class SelfProfileAvatarSearchItem(
    private val imageSearchState: State<ImageSearchUiState>,
    private val avatarImageSearchSessionId: MutableState<String>,
    private val exploreViewModel: ExploreViewModel,
    private val errorOccurredText: String,
    private val avatarSearchError: MutableState<String?>,
    private val pendingAvatarCropRequest: MutableState<AvatarCropRequest?>
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        // The session id is read again inside each callback, so a callback acts on whichever
        // session is current when it runs, not the one current when the card was composed.
        AvatarSearchResultsCard(
            results = imageSearchState.value.resultsForSession(avatarImageSearchSessionId.value),
            isLoading = imageSearchState.value.isLoadingForSession(avatarImageSearchSessionId.value),
            canLoadMore = imageSearchState.value.canLoadMoreForSession(avatarImageSearchSessionId.value),
            isLoadingMore = imageSearchState.value.isLoadingMoreForSession(avatarImageSearchSessionId.value),
            loadMoreError = imageSearchState.value.loadMoreErrorForSession(avatarImageSearchSessionId.value),
            onLoadMore = {
                exploreViewModel.loadMoreImages(
                    avatarImageSearchSessionId.value,
                    onError = { error ->
                        avatarSearchError.value = if (error.isBlank()) errorOccurredText else error
                    }
                )
            },
            onPickResult = { result ->
                pendingAvatarCropRequest.value = null
                exploreViewModel.downloadImageForCrop(
                    getAvatarDownloadUrl(result),
                    avatarImageSearchSessionId.value,
                    onReady = { bytes ->
                        // Downloaded image data is handed to the cropper directly
                        pendingAvatarCropRequest.value = AvatarCropRequest(sourceBytes = bytes)
                    },
                    onError = { error ->
                        avatarSearchError.value = if (error.isBlank()) errorOccurredText else error
                    }
                )
            }
        )
    }
}
