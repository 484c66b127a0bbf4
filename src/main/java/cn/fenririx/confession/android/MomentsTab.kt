/*
 * Builds the moments feed screen. It collects moments, manual-refresh state and friends from the
 * two view models and keeps per-screen UI state in remembered holders. Everything is then handed
 * to MomentsLazyListContent, which draws the cards. Sorting is redone on every recomposition, and
 * the list shows only the first displayedCountState.value moments. PullToRefreshBox drives its
 * indicator from the manual-refresh flag, and an error message in that state opens a dialog
 * outside the box.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.ui.ChatsViewModel
import cn.fenririx.confession.android.ui.MomentsViewModel

/**
 * The feed, newest first, twelve more per "load more". Pulling down asks a random friend for a new
 * moment; a failed pull shows its message until dismissed. Selection is held by the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MomentsTab(
    localProfile: UserProfile,
    conversationVm: ChatsViewModel,
    vm: MomentsViewModel,
    onOpenFriendProfile: (String) -> Unit,
    onOpenSelfProfile: () -> Unit,
    isSelectionMode: Boolean,
    selectedMomentIds: List<String>,
    onSelectionModeChange: (Boolean) -> Unit,
    onSelectedMomentIdsChange: (List<String>) -> Unit,
) {
    // Each collectAsState makes the tab recompose whenever the matching flow emits.
    val moments = vm.moments.collectAsState()
    val manualRefreshState = vm.manualRefreshUiState.collectAsState()
    val friendsState = conversationVm.friends.collectAsState()
    // remember keeps each holder across recompositions but not beyond the tab leaving the
    // composition, so the displayed count and expansions reset then.
    val displayedCountState = remember { displayedCountState() }
    // These holders are shared by every card: expanded comment lists, expanded reply lists, the
    // single moment and reply target holding the inline box with its text, and the single moment
    // whose text menu is open. Because the last three hold one value each, only one inline box and
    // one menu can be open at a time.
    val expandedMomentCommentIdsState = remember { expandedMomentCommentIdsState() }
    val expandedMomentReplyCommentIdsState = remember { expandedMomentReplyCommentIdsState() }
    val inlineCommentMomentIdState = remember { inlineCommentMomentIdState() }
    val inlineReplyCommentIdState = remember { inlineReplyCommentIdState() }
    val inlineCommentTextState = remember { inlineCommentTextState() }
    val momentContentActionIdState = remember { momentContentActionIdState() }
    val momentClipboard = LocalClipboardManager.current
    val languageCode = LocalAppLanguage.current
    // Newest first by timestamp. sortedByDescending is stable, so moments with equal timestamps
    // keep the order the flow gave them.
    val sortedMoments = moments.value.sortedByDescending { it.timestamp }
    // The refresh request carries the current app language code read from LocalAppLanguage.
    PullToRefreshBox(
        isRefreshing = manualRefreshState.value.isManualRefreshRunning,
        onRefresh = { vm.refreshRandomFriendMoment(languageCode) },
        modifier = Modifier.fillMaxSize(),
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // While a refresh runs, a text item also heads the list, besides the pull indicator.
            if (manualRefreshState.value.isManualRefreshRunning) {
                item { Text(uiText("refreshingMoments"), color = appMutedText) }
            }
            // displayedMoments is a prefix of sortedMoments, and both are passed. For example,
            // with 30 moments and a count of 12, twelve cards are drawn while the full 30 are
            // still available.
            MomentsLazyListContent(
                isSelectionMode = isSelectionMode,
                displayedMoments = sortedMoments.take(displayedCountState.value),
                sortedMoments = sortedMoments,
                selectedMomentIds = selectedMomentIds,
                onSelectedMomentIdsChange = onSelectedMomentIdsChange,
                userProfile = localProfile,
                friendsState = friendsState,
                expandedMomentCommentIdsState = expandedMomentCommentIdsState,
                inlineReplyCommentIdState = inlineReplyCommentIdState,
                onOpenFriendProfile = onOpenFriendProfile,
                onOpenSelfProfile = onOpenSelfProfile,
                onSelectionModeChange = onSelectionModeChange,
                inlineCommentTextState = inlineCommentTextState,
                inlineCommentMomentIdState = inlineCommentMomentIdState,
                momentContentActionIdState = momentContentActionIdState,
                momentClipboard = momentClipboard,
                momentsViewModel = vm,
                expandedMomentReplyCommentIdsState = expandedMomentReplyCommentIdsState,
                displayedCountState = displayedCountState,
            )
        }
    }
    // The dialog sits after the refresh box and is shown for as long as errorMessage is non-null.
    // Dismissing it calls vm.consumeManualRefreshError.
    manualRefreshState.value.errorMessage?.let { message ->
        MessageDialog(message, vm::consumeManualRefreshError, uiText("refreshMomentsErrorTitle"))
    }
}
