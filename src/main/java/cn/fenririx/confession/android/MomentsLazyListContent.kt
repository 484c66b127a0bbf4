/*
 * Adds the moments feed rows to a lazy list: a select-all header in selection mode, a message when
 * nothing is displayed, one card per displayed moment, and a load-more item while more moments
 * exist than the displayed count. Selection is owned by the caller, which passes in
 * selectedMomentIds and receives new lists through onSelectedMomentIdsChange. The mutable states
 * passed in are shared by every card rather than created per card.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.ui.MomentsViewModel

/**
 * As a LazyListScope extension, this function emits items straight into the caller's lazy list
 * content. The opt-in covers combinedClickable, which gives the cards a long-press handler.
 */
@OptIn(ExperimentalFoundationApi::class)
internal fun LazyListScope.MomentsLazyListContent(
    isSelectionMode: Boolean,
    displayedMoments: List<Moment>,
    sortedMoments: List<Moment>,
    selectedMomentIds: List<String>,
    onSelectedMomentIdsChange: (List<String>) -> Unit,
    userProfile: UserProfile,
    friendsState: State<List<Friend>>,
    expandedMomentCommentIdsState: MutableState<List<String>>,
    inlineReplyCommentIdState: MutableState<String?>,
    onOpenFriendProfile: (String) -> Unit,
    onOpenSelfProfile: () -> Unit,
    onSelectionModeChange: (Boolean) -> Unit,
    inlineCommentTextState: MutableState<String>,
    inlineCommentMomentIdState: MutableState<String?>,
    momentContentActionIdState: MutableState<String?>,
    momentClipboard: ClipboardManager,
    momentsViewModel: MomentsViewModel,
    expandedMomentReplyCommentIdsState: MutableState<List<String>>,
    displayedCountState: MutableState<Int>
) {
    if (isSelectionMode) {
        // The isNotEmpty check is needed because all() returns true for an empty list, which would
        // show the header as fully selected with zero moments. Only the displayed moments count,
        // not the rest of sortedMoments.
        val isAllDisplayedSelected = displayedMoments.isNotEmpty() && displayedMoments.all {
            it.id in selectedMomentIds
        }
        item {
            MomentsTabSelectAllHeader(
                selectedMomentIds = selectedMomentIds,
                onSelectedMomentIdsChange = onSelectedMomentIdsChange,
                isAllDisplayedSelected = isAllDisplayedSelected,
                displayedMoments = displayedMoments
            )
        }
    }
    // In selection mode this message appears under the select-all header, because the two checks
    // are independent.
    if (displayedMoments.isEmpty()) {
        item {
            androidx.compose.material3.Text(
                text = "还没有朋友圈动态，点右上角发布一条吧。",
                color = appMutedText
            )
        }
    }
    // Moment ids serve as item keys, so they must be unique, because the lazy list rejects
    // repeated keys.
    items(displayedMoments, key = { it.id }) { moment ->
        val friend = friendsState.value.firstOrNull { it.id == moment.authorId }
        // An author that matches no friend is treated as the user, so both the name and
        // openProfile fall back to the user's own profile.
        val authorName = friend?.name ?: userProfile.nickname
        val selected = moment.id in selectedMomentIds
        // Replies are dropped here and only comments with no parent are kept.
        val topLevelComments = moment.comments.filter { it.parentCommentId == null }
        val commentExpanded = moment.id in expandedMomentCommentIdsState.value
        // Comment in this moment that is currently being replied to inline
        val replyComment = moment.comments.firstOrNull { it.id == inlineReplyCommentIdState.value }
        val openProfile = {
            if (friend != null) onOpenFriendProfile(friend.id) else onOpenSelfProfile()
        }
        // The toggle builds a new list instead of changing the old one: with [a, b] selected,
        // toggling b reports [a].
        val toggleSelected = {
            onSelectedMomentIdsChange(
                if (moment.id in selectedMomentIds) selectedMomentIds - moment.id else selectedMomentIds + moment.id
            )
        }
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(
                    onLongClick = {
                        // Long press enters selection mode with this moment selected
                        onSelectionModeChange(true)
                        if (moment.id !in selectedMomentIds) {
                            // This guard keeps a repeated long press from adding the same id
                            // twice.
                            onSelectedMomentIdsChange(selectedMomentIds + moment.id)
                        }
                    },
                    onClick = {
                        if (isSelectionMode) toggleSelected()
                    }
                ),
            shape = IosCardShape,
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
            colors = CardDefaults.cardColors(containerColor = appCardBackground)
        ) {
            MomentsTabCardContent(
                moment = moment,
                topLevelComments = topLevelComments,
                isSelectionMode = isSelectionMode,
                inlineCommentTextState = inlineCommentTextState,
                inlineReplyCommentIdState = inlineReplyCommentIdState,
                inlineCommentMomentIdState = inlineCommentMomentIdState,
                toggleSelected = toggleSelected,
                friend = friend,
                userProfile = userProfile,
                authorName = authorName,
                openProfile = openProfile,
                selected = selected,
                momentContentActionIdState = momentContentActionIdState,
                momentClipboard = momentClipboard,
                momentsViewModel = momentsViewModel,
                commentExpanded = commentExpanded,
                onOpenFriendProfile = onOpenFriendProfile,
                expandedMomentReplyCommentIdsState = expandedMomentReplyCommentIdsState,
                replyComment = replyComment,
                friendsState = friendsState,
                expandedMomentCommentIdsState = expandedMomentCommentIdsState
            )
        }
    }

    // Example: with 30 sorted moments and a count of 12, remaining is 18 and the button is shown,
    // while a zero or negative value hides it.
    val remaining = sortedMoments.size - displayedCountState.value
    if (remaining > 0) {
        item {
            // The count is passed as the MutableState itself rather than its value, and the
            // returned lambda is called with this item scope.
            LoadMoreButtonItem(displayedCount = displayedCountState)(this)
        }
    }
}
