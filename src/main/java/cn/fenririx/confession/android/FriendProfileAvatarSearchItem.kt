/*
 * Shows the avatar image-search results for the active search session and connects the results
 * card to the view model. Results, loading and load-more flags are all read for the session id
 * held in avatarImageSearchSessionId. Picking a result downloads that image and, once the bytes
 * arrive, stores them as a new pending crop request. Failed load-more and download calls write to
 * avatarSearchError, using errorOccurredText when the message is blank.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cn.fenririx.confession.android.data.ImageSearchResult
import cn.fenririx.confession.android.ui.ExploreViewModel
import cn.fenririx.confession.android.ui.ImageSearchUiState

@Composable
internal fun LazyItemScope.FriendProfileAvatarSearchItem(
    imageSearchState: State<ImageSearchUiState>,
    avatarImageSearchSessionId: MutableState<String>,
    exploreViewModel: ExploreViewModel,
    errorOccurredText: String,
    avatarSearchError: MutableState<String?>,
    pendingAvatarCropRequest: MutableState<AvatarCropRequest?>
) {
    val sessionId = avatarImageSearchSessionId.value
    val sessionState = imageSearchState.value
    val results = sessionState.resultsForSession(sessionId)
    val isSearching = sessionState.isLoadingForSession(sessionId)
    val canLoadMore = sessionState.canLoadMoreForSession(sessionId)
    val loadMoreErrorMsg = sessionState.loadMoreErrorForSession(sessionId)
    // Reads the session id when the retry runs, not the id captured in this composition, so it
    // targets whichever session is current. The trailing Unit makes the lambda return Unit
    // whatever loadMoreImages returns.
    val retryLoadMore = {
        exploreViewModel.loadMoreImages(avatarImageSearchSessionId.value) { err ->
            avatarSearchError.value = err.ifBlank { errorOccurredText }
        }
        Unit
    }
    // Clears any earlier crop request first, so a stale request does not stay set while the new
    // download is running.
    val applyCrop: (ImageSearchResult) -> Unit = { result ->
        pendingAvatarCropRequest.value = null
        val downloadUrl = getAvatarDownloadUrl(result)
        val targetSessionId = avatarImageSearchSessionId.value
        exploreViewModel.downloadImageForCrop(downloadUrl, targetSessionId, { croppedBytes ->
            pendingAvatarCropRequest.value = AvatarCropRequest(sourceBytes = croppedBytes)
        }, { downloadError ->
            avatarSearchError.value = downloadError.ifBlank { errorOccurredText }
        })
    }
    AvatarSearchResultsCard(
        results = results,
        isLoading = isSearching,
        canLoadMore = canLoadMore,
        isLoadingMore = sessionState.isLoadingMoreForSession(sessionId),
        loadMoreError = loadMoreErrorMsg,
        onLoadMore = retryLoadMore,
        onPickResult = applyCrop
    )
}
