/*
 * Exposes the repository's moment feed as a lifecycle-scoped StateFlow and forwards user actions
 * on moments to the repository. A manual friend-moment refresh tracks itself in a separate
 * UI-state flow: a running flag blocks overlapping refreshes, and a failure message stays there
 * until the UI calls consumeManualRefreshError. AI moment generation reports its outcome through
 * caller callbacks instead. The other writes are handed to launchRepositoryAction. Both
 * runCatching paths rethrow cancellation so that it is not treated as a failure.
 */
package cn.fenririx.confession.android.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.fenririx.confession.android.data.ConfessionRepository
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.data.generateFriendMoment
import cn.fenririx.confession.android.data.localizedUiText
import cn.fenririx.confession.android.data.refreshRandomFriendMoment
import cn.fenririx.confession.android.data.reportAiContent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MomentsViewModel(private val repository: ConfessionRepository) : ViewModel() {
    val moments: StateFlow<List<Moment>> =
        repository.momentsFlow.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    private val _manualRefreshUiState = MutableStateFlow(MomentManualRefreshUiState())
    val manualRefreshUiState: StateFlow<MomentManualRefreshUiState> = _manualRefreshUiState.asStateFlow()

    fun refreshRandomFriendMoment(languageCode: String) {
        // Repeat taps are dropped while a refresh runs. viewModelScope runs on Main.immediate, so
        // a call from the main thread sets the flag below before it returns.
        if (_manualRefreshUiState.value.isManualRefreshRunning) return
        viewModelScope.launch {
            // Replacing the whole state also clears any earlier error that was not consumed.
            _manualRefreshUiState.value = MomentManualRefreshUiState(isManualRefreshRunning = true)
            runCatching {
                repository.refreshRandomFriendMoment(languageCode)
                // On success the state returns to the default, which is not running and has no
                // error.
                _manualRefreshUiState.value = MomentManualRefreshUiState()
            }.onFailure { throwable ->
                // Cancellation must keep propagating instead of being shown as an error
                if (throwable is CancellationException) throw throwable
                // The flag drops to false and the message is the trimmed exception text. A null or
                // blank message, such as "  ", uses the localized fallback instead.
                _manualRefreshUiState.value = MomentManualRefreshUiState(
                    errorMessage = throwable.message?.trim()?.takeIf { it.isNotEmpty() }
                        ?: localizedUiText("refreshMomentsFallbackFailure", languageCode)
                )
            }
        }
    }

    fun consumeManualRefreshError() {
        // copy keeps isManualRefreshRunning, so dismissing an error does not unblock a refresh
        // that is still running.
        _manualRefreshUiState.value = _manualRefreshUiState.value.copy(errorMessage = null)
    }

    fun createMoment(
        authorId: String,
        content: String,
        imageData: ByteArray?,
        isAudienceRestricted: Boolean,
        allowedGroups: List<String>,
        allowedFriendIds: List<String>,
    ) {
        launchRepositoryAction(repository) {
            repository.createMoment(authorId, content, imageData, isAudienceRestricted, allowedGroups, allowedFriendIds)
        }
    }

    fun generateFriendMoment(
        authorId: String,
        customPrompt: String,
        imageData: ByteArray?,
        isAudienceRestricted: Boolean,
        allowedGroups: List<String>,
        allowedFriendIds: List<String>,
        onReady: () -> Unit = {},
        onError: (String) -> Unit = {},
    ) {
        // There is no running guard here, so each call starts its own generation. The callbacks
        // fire only after the repository call finishes.
        viewModelScope.launch {
            runCatching {
                repository.generateFriendMoment(
                    authorId,
                    customPrompt,
                    imageData,
                    isAudienceRestricted,
                    allowedGroups,
                    allowedFriendIds,
                )
            }.onSuccess { onReady() }
                .onFailure {
                    // Cancellation must keep propagating instead of being shown as an error
                    if (it is CancellationException) throw it
                    // An exception without a message gives the caller an empty string.
                    onError(it.message.orEmpty())
                }
        }
    }

    fun deleteMoment(momentId: String) {
        launchRepositoryAction(repository) { repository.deleteMoment(momentId) }
    }

    fun toggleLike(momentId: String) {
        launchRepositoryAction(repository) { repository.toggleLike(momentId) }
    }

    fun toggleDislike(momentId: String) {
        launchRepositoryAction(repository) { repository.toggleDislike(momentId) }
    }

    fun addComment(momentId: String, content: String, parentCommentId: String?) {
        launchRepositoryAction(repository) { repository.addMomentComment(momentId, content, parentCommentId) }
    }

    fun deleteComment(momentId: String, commentId: String) {
        launchRepositoryAction(repository) { repository.deleteMomentComment(momentId, commentId) }
    }

    fun reportAiContent(
        source: String,
        contentId: String,
        contentText: String,
        contextLabel: String? = null,
    ) {
        // When contextLabel is omitted, null is passed on to the repository.
        launchRepositoryAction(repository) {
            repository.reportAiContent(source, contentId, contentText, contextLabel)
        }
    }
}
