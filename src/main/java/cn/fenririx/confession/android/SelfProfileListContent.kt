/*
 * Fills a lazy list with the user's own profile in a fixed order. The order is header, an optional
 * avatar image search panel, signature, moments header, then either a placeholder or one row per
 * moment. showImageResults is read on each build, so the avatar actions that flip it add or remove
 * the search item. The MutableState objects are passed down as-is, so the items and the actions
 * outside read and write the same state.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.ui.ExploreViewModel
import cn.fenririx.confession.android.ui.ImageSearchUiState
import cn.fenririx.confession.android.ui.SettingsViewModel

internal fun LazyListScope.selfProfileListContent(
    selfMoments: List<Moment>,
    userProfile: UserProfile,
    editingName: MutableState<String>,
    showAvatarOptions: MutableState<Boolean>,
    isEditingName: MutableState<Boolean>,
    settingsViewModel: SettingsViewModel,
    showImageResults: MutableState<Boolean>,
    imageSearchState: State<ImageSearchUiState>,
    avatarImageSearchSessionId: MutableState<String>,
    exploreViewModel: ExploreViewModel,
    errorOccurredText: String,
    avatarSearchError: MutableState<String?>,
    pendingAvatarCropRequest: MutableState<AvatarCropRequest?>,
    signature: String,
    onOpenMoment: (String) -> Unit
) {
    item {
        SelfProfileHeaderItem(userProfile, editingName, showAvatarOptions, isEditingName, settingsViewModel)
    }
    // AvatarImageSearchAction sets this flag and PickAvatarAction clears it, which shows or drops
    // the search item.
    if (showImageResults.value) {
        item {
            // SelfProfileAvatarSearchItem returns an item body that is invoked at once with this
            // item scope; the other items below follow the same pattern.
            SelfProfileAvatarSearchItem(
                imageSearchState = imageSearchState,
                avatarImageSearchSessionId = avatarImageSearchSessionId,
                exploreViewModel = exploreViewModel,
                errorOccurredText = errorOccurredText,
                avatarSearchError = avatarSearchError,
                pendingAvatarCropRequest = pendingAvatarCropRequest
            ).invoke(this)
        }
    }
    item {
        SelfProfileSignatureItem(
            signature = signature,
            settingsViewModel = settingsViewModel,
            userProfile = userProfile
        ).invoke(this)
    }
    item {
        SelfProfileMomentsHeaderItem(selfMoments).invoke(this)
    }

    // An empty list still yields one placeholder row below the moments header.
    if (selfMoments.isEmpty()) {
        item { EmptyMomentsItem() }
    } else {
        // Each moment id is the item key, so ids must be unique within selfMoments, since the lazy
        // list rejects duplicate keys.
        items(
            selfMoments.size,
            key = { selfMoments[it].id }
        ) { index ->
            SelfProfileMomentItem(
                items = selfMoments,
                onOpenMoment = onOpenMoment
            ).invoke(this, index)
        }
    }
}
