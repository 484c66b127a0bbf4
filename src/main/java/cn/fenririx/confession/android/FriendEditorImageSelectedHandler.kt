/*
 * Handles a chosen image search result. It first clears any pending crop request, then asks the
 * view model to download the image for cropping under the current search session id. On success
 * the bytes become a new crop request. On failure the error message is shown, with stock text if
 * the message is blank.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.ImageSearchResult
import cn.fenririx.confession.android.ui.ExploreViewModel

internal class FriendEditorImageSelectedHandler(
    private val exploreViewModel: ExploreViewModel,
    private val pendingAvatarCropRequest: MutableState<AvatarCropRequest?>,
    private val avatarImageSearchSessionId: MutableState<String>,
    private val errorOccurredText: String,
    private val editorErrorMessage: MutableState<String?>
) : (ImageSearchResult) -> Unit {
    override fun invoke(result: ImageSearchResult) {
        // 记录弹窗或编辑态数据
        pendingAvatarCropRequest.value = null
        // 加载头像资源
        exploreViewModel.downloadImageForCrop(
            url = getAvatarDownloadUrl(result),
            sessionId = avatarImageSearchSessionId.value,
            onReady = FriendEditorCropBytesHandler(pendingAvatarCropRequest),
            onError = FriendEditorDownloadErrorHandler(errorOccurredText, editorErrorMessage)
        )
    }
}
