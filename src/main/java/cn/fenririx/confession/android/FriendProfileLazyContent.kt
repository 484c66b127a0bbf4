/*
 * Builds the rows of a friend's profile page when passed a LazyListScope. The rows always come in
 * this order: a header with name, avatar and group controls; an avatar image-search row, only
 * while showImageResults is true; a signature card whose retry runs RequestSignatureAction with
 * the shared loading and error states; a moments header; then either an empty placeholder or one
 * preview card per moment. The rows read and write the state holders passed in, so the composable
 * that owns those holders keeps the states across recompositions.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.ui.ChatsViewModel
import cn.fenririx.confession.android.ui.ExploreViewModel
import cn.fenririx.confession.android.ui.ImageSearchUiState

/** 联系人资料页懒加载列表内容 */
internal class FriendProfileLazyContent(
    private val friendMoments: List<Moment>,
    private val friend: Friend,
    private val editingName: androidx.compose.runtime.MutableState<String>,
    private val showAvatarOptions: androidx.compose.runtime.MutableState<Boolean>,
    private val showAddGroup: androidx.compose.runtime.MutableState<Boolean>,
    private val groups: androidx.compose.runtime.State<List<String>>,
    private val isEditingName: androidx.compose.runtime.MutableState<Boolean>,
    private val viewModel: ChatsViewModel,
    private val showImageResults: MutableState<Boolean>,
    private val imageSearchState: androidx.compose.runtime.State<ImageSearchUiState>,
    private val avatarImageSearchSessionId: MutableState<String>,
    private val exploreViewModel: ExploreViewModel,
    private val errorOccurredText: String,
    private val avatarSearchError: MutableState<String?>,
    private val pendingAvatarCropRequest: MutableState<AvatarCropRequest?>,
    private val signature: String,
    private val signatureError: MutableState<String?>,
    private val isLoadingSignature: MutableState<Boolean>,
    private val friendId: String,
    private val signatureFailureText: String,
    private val onOpenMoment: (String) -> Unit,
) : (LazyListScope) -> Unit {
    /**
     * Each call emits every row again from the current state values, and the order of the item
     * calls is the order shown on screen.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            FriendProfileHeaderItem(
                friend = friend,
                editingName = editingName,
                showAvatarOptions = showAvatarOptions,
                showAddGroup = showAddGroup,
                groups = groups,
                isEditingName = isEditingName,
                viewModel = viewModel,
            )
        }
        // The flag is read while the rows are built, and when it is false no search row is emitted
        // at all.
        if (showImageResults.value) {
            lazyColumn.item {
                FriendProfileAvatarSearchItem(
                    imageSearchState = imageSearchState,
                    avatarImageSearchSessionId = avatarImageSearchSessionId,
                    exploreViewModel = exploreViewModel,
                    errorOccurredText = errorOccurredText,
                    avatarSearchError = avatarSearchError,
                    pendingAvatarCropRequest = pendingAvatarCropRequest,
                )
            }
        }
        // Error and loading are passed as plain values, but the retry action gets the state
        // holders so it can update them itself.
        lazyColumn.item {
            FriendProfileSignatureCard(
                signature = signature,
                signatureError = signatureError.value,
                isLoadingSignature = isLoadingSignature.value,
                onRetry = RequestSignatureAction(
                    viewModel = viewModel,
                    friendId = friendId,
                    isLoadingSignature = isLoadingSignature,
                    signatureError = signatureError,
                    signatureFailureText = signatureFailureText,
                ),
            )
        }
        lazyColumn.item {
            FriendProfileMomentsHeader(friendMoments)
        }
        // An empty moment list still shows the header, which receives the list, followed by one
        // placeholder row instead of zero cards.
        if (friendMoments.isEmpty()) {
            lazyColumn.item {
                FriendProfileMomentsEmpty()
            }
        } else {
            // Moment ids serve as keys, so they must be unique within the list. Each card's click
            // passes that moment's id to onOpenMoment.
            lazyColumn.items(
                friendMoments,
                key = { it.id },
            ) { moment ->
                FriendProfileMomentPreviewCard(
                    moment = moment,
                    friend = friend,
                    onClick = { onOpenMoment(moment.id) },
                )
            }
        }
    }
}
