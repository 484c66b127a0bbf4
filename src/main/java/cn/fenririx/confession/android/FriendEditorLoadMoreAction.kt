/*
 * Fetches the next page of image search results for the current session and reports failures
 * through the editor's error message.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.ui.ExploreViewModel

internal class FriendEditorLoadMoreAction(
    private val exploreViewModel: ExploreViewModel,
    private val avatarImageSearchSessionId: MutableState<String>,
    private val errorOccurredText: String,
    private val editorErrorMessage: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The session id is read on each call, not when the action is built, so a later session
        // change takes effect.
        exploreViewModel.loadMoreImages(
            sessionId = avatarImageSearchSessionId.value,
            onError = FriendEditorBlankErrorSetter(errorOccurredText, editorErrorMessage)
        )
    }
}
