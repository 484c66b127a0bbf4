/*
 * Holds the UI state for an explore screen with three features: generating friend drafts, a
 * multi-turn describe-person questionnaire, and paged image search with image download. Each
 * feature keeps a private MutableStateFlow and exposes it read-only. Public calls launch
 * repository extension functions in viewModelScope and write the results back into those flows.
 * Failures either go to errorEvent, which stays set until consumeError clears it, or to callbacks
 * supplied by the caller. Questionnaire replies are tagged with describeRequestId and image
 * replies with a session id, so that replies belonging to an older request or session are dropped.
 */
package cn.fenririx.confession.android.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.fenririx.confession.android.data.AppPreferencesSnapshot
import cn.fenririx.confession.android.data.ConfessionRepository
import cn.fenririx.confession.android.data.DescribePersonAnswerDraft
import cn.fenririx.confession.android.data.DescribePersonGenerationResult
import cn.fenririx.confession.android.data.DescribePersonTurn
import cn.fenririx.confession.android.data.GenerateFriendDraft
import cn.fenririx.confession.android.data.ImageSearchResponse
import cn.fenririx.confession.android.data.ImageSearchResult
import cn.fenririx.confession.android.data.downloadAndCropImage
import cn.fenririx.confession.android.data.generateDescribePersonResult
import cn.fenririx.confession.android.data.generateDescribePersonTurn
import cn.fenririx.confession.android.data.generateFriendDrafts
import cn.fenririx.confession.android.data.generateFriendFromPrototype
import cn.fenririx.confession.android.data.searchImages
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ExploreViewModel(
    private val repository: ConfessionRepository
) : ViewModel() {
    /**
     * Collected eagerly so that preferences.value always holds the latest snapshot when answer
     * history is built. It starts from a default AppPreferencesSnapshot until the repository flow
     * emits.
     */
    private val preferences = repository.preferencesFlow.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        AppPreferencesSnapshot()
    )

    private val _generatedFriends = MutableStateFlow(GenerateFriendsUiState())
    val generatedFriends: StateFlow<GenerateFriendsUiState> = _generatedFriends.asStateFlow()

    private val _describeHistory = MutableStateFlow<List<Pair<String, String>>>(emptyList())
    val describeHistory: StateFlow<List<Pair<String, String>>> = _describeHistory.asStateFlow()

    private val _describeState = MutableStateFlow(DescribePersonUiState())
    val describeState: StateFlow<DescribePersonUiState> = _describeState.asStateFlow()
    /**
     * Incremented when a submit or skip starts and when an answer is reopened. Coroutines capture
     * the value at launch and ignore their reply if it has changed since, so a late reply cannot
     * overwrite a newer state.
     */
    private var describeRequestId = 0

    private val _imageSearchState = MutableStateFlow(ImageSearchUiState())
    val imageSearchState: StateFlow<ImageSearchUiState> = _imageSearchState.asStateFlow()
    /**
     * Derived from imageSearchState. WhileSubscribed(5_000) keeps the upstream alive for five
     * seconds after the last collector leaves, and the value is an empty list until the first
     * emission.
     */
    val imageResults: StateFlow<List<ImageSearchResult>> = imageSearchState
        .map { it.results }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * A null value means no error is pending. reportError sets a non-null string, which the screen
     * clears with consumeError.
     */
    private val _errorEvent = MutableStateFlow<String?>(null)
    val errorEvent: StateFlow<String?> = _errorEvent.asStateFlow()

    fun consumeError() {
        _errorEvent.value = null
    }

    fun generateFriends(prompt: String) {
        val targetPrompt = prompt.trim()
        // A call made while a generation is running is ignored, not queued. Unlike the other entry
        // points, a blank prompt is not rejected here.
        if (_generatedFriends.value.isGenerating) return

        // Any drafts shown earlier are cleared while the new request runs.
        _generatedFriends.value = GenerateFriendsUiState(isGenerating = true)
        viewModelScope.launch {
            runCatching {
                repository.generateFriendDrafts(targetPrompt)
            }.onSuccess { drafts ->
                _generatedFriends.value = GenerateFriendsUiState(drafts = drafts)
            }.onFailure { error ->
                _generatedFriends.value = GenerateFriendsUiState()
                reportError(error)
            }
        }
    }

    fun generateFriendFromPrototype(
        prototype: String,
        onReady: (GenerateFriendDraft) -> Unit,
        onError: (String) -> Unit
    ) {
        val targetPrototype = prototype.trim()
        // A blank prototype returns without calling either callback.
        if (targetPrototype.isBlank()) return
        viewModelScope.launch {
            runCatching {
                repository.generateFriendFromPrototype(targetPrototype)
            }.onSuccess(onReady).onFailure { error ->
                onError(error.message ?: "")
            }
        }
    }

    fun describePerson(prompt: String) {
        val trimmed = prompt.trim()
        if (trimmed.isBlank()) return
        // Stores the trimmed text as the freeform answer, then submits the current turn.
        // runCatching only catches synchronous throws; network failures are reported inside
        // advanceDescribePersonTurn. If no turn is showing, the submit does nothing, but the text
        // stays in the draft.
        runCatching {
            updateDescribePersonFreeform(trimmed)
            submitDescribePersonTurn()
        }.onFailure(::reportError)
    }

    fun ensureDescribePersonSession() {
        val current = _describeState.value
        // Starts turn 1 only when nothing is loaded, answered or in flight. This lets the screen
        // call it on every entry without restarting a session already in progress.
        if (
            current.currentTurn == null &&
            current.answers.isEmpty() &&
            current.generationResult == null &&
            !current.isLoadingQuestion &&
            !current.isGeneratingResult
        ) {
            loadDescribePersonTurn(turnNumber = 1)
        }
    }

    fun toggleDescribePersonOption(optionId: String) {
        val current = _describeState.value
        // Returns without change when no turn is showing or the option id does not belong to the
        // current turn.
        val turn = current.currentTurn ?: return
        val option = turn.options.firstOrNull { it.id == optionId } ?: return
        // Picking an option undoes an earlier skip flag on the draft.
        val draft = current.currentDraft.copy(skipped = false)

        // In multi-select mode, ids and titles toggle in parallel. For example, with [a] selected,
        // tapping b gives [a, b] and tapping a then gives [b]. Titles are removed by matching the
        // title value.
        val updatedDraft = if (turn.answerMode.allowsMultipleSelection) {
            val exists = optionId in draft.selectedOptionIds
            val ids = if (exists) {
                draft.selectedOptionIds.filterNot { it == optionId }
            } else {
                draft.selectedOptionIds + optionId
            }
            val titles = if (exists) {
                draft.selectedOptionTitles.filterNot { it == option.title }
            } else {
                draft.selectedOptionTitles + option.title
            }
            draft.copy(selectedOptionIds = ids, selectedOptionTitles = titles)
        } else {
            // In single-select mode, tapping the selected option clears the choice and tapping
            // another replaces it. For example, [a] tapped on b gives [b], and tapping b again
            // gives [].
            val isSelected = draft.selectedOptionIds == listOf(optionId)
            if (isSelected) {
                draft.copy(selectedOptionIds = emptyList(), selectedOptionTitles = emptyList())
            } else {
                draft.copy(selectedOptionIds = listOf(optionId), selectedOptionTitles = listOf(option.title))
            }
        }
        _describeState.value = current.copy(currentDraft = updatedDraft)
    }

    fun updateDescribePersonFreeform(text: String) {
        val current = _describeState.value
        // The text is stored untrimmed. Trimming happens only when the answer is finalized,
        // through trimmedFreeformText.
        _describeState.value = current.copy(currentDraft = current.currentDraft.copy(freeformText = text, skipped = false))
    }

    fun submitDescribePersonTurn() {
        advanceDescribePersonTurn(skipped = false)
    }

    fun restartDescribePerson() {
        _describeHistory.value = emptyList()
        // Shows loading at once and clears the history. loadDescribePersonTurn then fetches turn 1
        // against the now-empty answer list.
        _describeState.value = DescribePersonUiState(isLoadingQuestion = true)
        loadDescribePersonTurn(turnNumber = 1)
    }

    fun returnToDescribePersonAnswers() {
        reopenPreviousDescribePersonAnswer()
    }

    fun reopenPreviousDescribePersonAnswer() {
        val current = _describeState.value
        // answers and completedTurns grow together in advanceDescribePersonTurn, so the last entry
        // of each belongs to the same turn.
        if (current.answers.isEmpty() || current.completedTurns.isEmpty()) return
        val previousTurn = current.completedTurns.last()
        val previousDraft = current.answers.last()
        val updatedAnswers = current.answers.dropLast(1)
        // Bumping the id invalidates any reply still in flight. The reopened turn comes back with
        // its previous answer loaded as an editable draft, and any result is cleared.
        describeRequestId++
        _describeState.value = current.copy(
            answers = updatedAnswers,
            completedTurns = current.completedTurns.dropLast(1),
            currentTurn = previousTurn,
            currentDraft = previousDraft.editingDraftFor(previousTurn),
            generationResult = null,
            isLoadingQuestion = false,
            isGeneratingResult = false
        )
        // The history is rebuilt from the remaining answers, so it no longer shows the reopened
        // one.
        _describeHistory.value = describeHistoryFromAnswers(updatedAnswers, preferences.value.appLanguage)
    }

    fun skipDescribePersonTurn() {
        advanceDescribePersonTurn(skipped = true)
    }

    private fun advanceDescribePersonTurn(skipped: Boolean) {
        val current = _describeState.value
        val turn = current.currentTurn ?: return
        // A submit or skip is refused while a question or a result is still loading.
        if (current.isLoadingQuestion || current.isGeneratingResult) return
        if (skipped && !turn.canSkip) return

        val answeredDraft = finalizedDescribePersonDraft(current, turn, skipped)
        // A draft whose hasUserInput is false is not recorded, and the turn stays open.
        if (!answeredDraft.hasUserInput) return
        val answers = current.answers + answeredDraft
        val turns = current.completedTurns + turn
        // The final result is requested instead of another question when the turn says it is ready
        // or the cap is reached. For example, with maximumTurns 5 and 4 earlier answers, this
        // answer makes 5, so the result is generated.
        val shouldGenerate = turn.isReadyToGenerate || answers.size >= current.maximumTurns
        // The answer is recorded and the loading flag set before the request starts. On failure,
        // the state is rolled back to current.
        _describeState.value = current.copy(
            answers = answers,
            completedTurns = turns,
            currentTurn = null,
            currentDraft = DescribePersonAnswerDraft.Empty,
            generationResult = null,
            isLoadingQuestion = !shouldGenerate,
            isGeneratingResult = shouldGenerate
        )
        _describeHistory.value = describeHistoryFromAnswers(answers, preferences.value.appLanguage)

        // The pre-increment makes this request the newest one. Its captured id is compared when
        // the reply arrives.
        val requestId = ++describeRequestId
        viewModelScope.launch {
            runCatching {
                if (shouldGenerate) {
                    repository.generateDescribePersonResult(answers)
                } else {
                    // The next turn number follows the answer count. After 3 answers, turn 4 is
                    // requested.
                    repository.generateDescribePersonTurn(answers, answers.size + 1)
                }
            }.onSuccess { response ->
                if (requestId != describeRequestId) return@onSuccess
                // The two branches return different types, so the reply is told apart by its
                // runtime type.
                when (response) {
                    is DescribePersonGenerationResult -> _describeState.value = _describeState.value.copy(
                        isLoadingQuestion = false,
                        isGeneratingResult = false,
                        generationResult = response
                    )

                    is DescribePersonTurn -> _describeState.value = _describeState.value.copy(
                        isLoadingQuestion = false,
                        isGeneratingResult = false,
                        currentTurn = response,
                        currentDraft = DescribePersonAnswerDraft.forTurn(response)
                    )
                }
            }.onFailure { error ->
                if (requestId != describeRequestId) return@onFailure
                // Restores the state from before the submit. The answer is un-recorded and the
                // same turn and draft reappear for a retry.
                _describeState.value = current.copy(isLoadingQuestion = false, isGeneratingResult = false)
                _describeHistory.value = describeHistoryFromAnswers(current.answers, preferences.value.appLanguage)
                reportError(error)
            }
        }
    }

    /**
     * A skipped turn keeps the question id, title and mode but records no selections and empty
     * text.
     */
    private fun finalizedDescribePersonDraft(
        state: DescribePersonUiState,
        turn: DescribePersonTurn,
        skipped: Boolean
    ): DescribePersonAnswerDraft = DescribePersonAnswerDraft(
        questionId = turn.id,
        questionTitle = turn.question,
        answerMode = turn.answerMode,
        selectedOptionIds = if (skipped) emptyList() else state.currentDraft.selectedOptionIds,
        selectedOptionTitles = if (skipped) emptyList() else state.currentDraft.selectedOptionTitles,
        freeformText = if (skipped) "" else state.currentDraft.trimmedFreeformText,
        skipped = skipped
    )

    /**
     * The snapshot is taken inside the coroutine and its answers are sent as context. At the start
     * of a session, that list is empty.
     */
    private fun loadDescribePersonTurn(turnNumber: Int) {
        viewModelScope.launch {
            val snapshot = _describeState.value
            _describeState.value = snapshot.copy(
                currentTurn = null,
                currentDraft = DescribePersonAnswerDraft.Empty,
                generationResult = null,
                isLoadingQuestion = true,
                isGeneratingResult = false
            )
            // This path does not compare describeRequestId, so its reply is always applied.
            runCatching {
                repository.generateDescribePersonTurn(snapshot.answers, turnNumber)
            }.onSuccess { turn ->
                _describeState.value = _describeState.value.copy(
                    isLoadingQuestion = false,
                    isGeneratingResult = false,
                    currentTurn = turn,
                    currentDraft = DescribePersonAnswerDraft.forTurn(turn)
                )
            }.onFailure { error ->
                _describeState.value = snapshot.copy(isLoadingQuestion = false, isGeneratingResult = false)
                reportError(error)
            }
        }
    }

    /**
     * Flattens each answer into a question pair followed by an answer pair. Two answers give four
     * entries: assistant, user, assistant, user.
     */
    private fun describeHistoryFromAnswers(
        answers: List<DescribePersonAnswerDraft>,
        languageCode: String
    ): List<Pair<String, String>> = answers.flatMap { draft ->
        listOf(
            "assistant" to draft.questionTitle,
            "user" to draft.previewText(languageCode)
        )
    }

    private fun reportError(error: Throwable) {
        // A null or blank message becomes an empty string, so any error still leaves a non-null
        // value for observers.
        _errorEvent.value = error.message.orEmpty().ifBlank { "" }
    }

    /**
     * A random UUID per call. Every search tags its state with this id, and later replies are
     * checked against it.
     */
    fun newImageSearchSessionId(): String = UUID.randomUUID().toString()

    fun clearImageSearchSession(sessionId: String) {
        // Clears the state only if it still belongs to this session, so closing an old session
        // cannot wipe a newer one.
        if (_imageSearchState.value.sessionId == sessionId) {
            _imageSearchState.value = ImageSearchUiState()
        }
    }

    fun searchImages(
        query: String,
        sessionId: String = newImageSearchSessionId(),
        onReady: (List<ImageSearchResult>) -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        // A blank query falls back to the query "avatar".
        val normalizedQuery = query.trim().ifBlank { "avatar" }
        viewModelScope.launch {
            // Replaces the whole state, so results and the cursor from any earlier session are
            // discarded while the new search loads.
            _imageSearchState.value = ImageSearchUiState(
                sessionId = sessionId,
                activeQuery = normalizedQuery,
                isLoading = true
            )
            runCatching {
                repository.searchImages(normalizedQuery, limit = 20)
            }.onSuccess { response ->
                val state = response.toImageSearchUiState(
                    sessionId = sessionId,
                    activeQuery = normalizedQuery
                )
                // Results are stored only if no other session has started meanwhile. onReady is
                // still called with them either way.
                if (_imageSearchState.value.sessionId == sessionId) {
                    _imageSearchState.value = state
                }
                onReady(state.results)
            }.onFailure { error ->
                if (_imageSearchState.value.sessionId == sessionId) {
                    _imageSearchState.value = _imageSearchState.value.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        error = error.message ?: ""
                    )
                }
                onError(error.message ?: "")
            }
        }
    }

    fun loadMoreImages(
        sessionId: String,
        onReady: (List<ImageSearchResult>) -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val currentState = _imageSearchState.value
        // Returns without change when canLoadMoreForSession is false for this session id.
        if (!currentState.canLoadMoreForSession(sessionId)) return

        viewModelScope.launch {
            // The query and cursor come from the state captured before launch, not from the state
            // at the time of the reply.
            _imageSearchState.value = currentState.copy(isLoadingMore = true, error = null)
            runCatching {
                repository.searchImages(
                    query = currentState.activeQuery,
                    limit = 20,
                    cursor = currentState.nextCursor
                )
            }.onSuccess { response ->
                val latestState = _imageSearchState.value
                if (latestState.isForSession(sessionId)) {
                    // New items are checked against the results present when the reply arrives,
                    // which may differ from currentState.
                    val uniqueResults = uniqueImageSearchResults(response.results, latestState.results)
                    // hasMore becomes false when the page adds nothing new, which stops paging on
                    // a repeated page. For example, a page of 20 results that are all already
                    // shown ends the paging even if the response reports more.
                    _imageSearchState.value = latestState.copy(
                        results = latestState.results + uniqueResults,
                        isLoading = false,
                        isLoadingMore = false,
                        hasMore = response.hasMore && response.nextCursor != null && uniqueResults.isNotEmpty(),
                        nextCursor = response.nextCursor,
                        error = null
                    )
                    // Only the newly added items are passed on. onReady is skipped when the
                    // session has changed, whereas onError below is called regardless of the
                    // session.
                    onReady(uniqueResults)
                }
            }.onFailure { error ->
                if (_imageSearchState.value.isForSession(sessionId)) {
                    _imageSearchState.value = _imageSearchState.value.copy(
                        isLoadingMore = false,
                        error = error.message ?: ""
                    )
                }
                onError(error.message ?: "")
            }
        }
    }

    fun downloadAndCrop(
        url: String,
        onReady: (ByteArray) -> Unit,
        onError: (String) -> Unit = {}
    ) {
        viewModelScope.launch {
            runCatching {
                // Uses the repository's default cropping. downloadImageForCrop passes squareCrop =
                // false instead.
                repository.downloadAndCropImage(url)
            }.onSuccess(onReady).onFailure { error ->
                onError(error.message ?: "")
            }
        }
    }

    fun downloadImageForCrop(
        url: String,
        sessionId: String? = null,
        onReady: (ByteArray) -> Unit,
        onError: (String) -> Unit = {}
    ) {
        viewModelScope.launch {
            runCatching {
                repository.downloadAndCropImage(url, squareCrop = false)
            }.onSuccess { bytes ->
                if (sessionId == null || _imageSearchState.value.sessionId == sessionId) {
                    onReady(bytes)
                }
            }.onFailure { error ->
                if (sessionId == null || _imageSearchState.value.sessionId == sessionId) {
                    onError(error.message ?: "")
                }
            }
        }
    }

    private fun ImageSearchResponse.toImageSearchUiState(
        sessionId: String,
        activeQuery: String
    ): ImageSearchUiState {
        // Dedupes within the first page only, since there are no earlier results to compare
        // against.
        val uniqueResults = uniqueImageSearchResults(results, emptyList())
        return ImageSearchUiState(
            sessionId = sessionId,
            activeQuery = activeQuery,
            results = uniqueResults,
            isLoading = false,
            isLoadingMore = false,
            hasMore = hasMore && nextCursor != null && uniqueResults.isNotEmpty(),
            nextCursor = nextCursor
        )
    }

    // Drops results already present and duplicates within the new page, keeping order.
    private fun uniqueImageSearchResults(
        results: List<ImageSearchResult>,
        existingResults: List<ImageSearchResult>
    ): List<ImageSearchResult> {
        val existingIds = existingResults.map { it.id }.toSet()
        val seenIds = LinkedHashSet<String>()
        // seenIds.add returns false for an id already seen in this page, which filters out the
        // repeat. For example, existing [a] and a new page [b, a, b, c] give [b, c].
        return results.filter { !existingIds.contains(it.id) && seenIds.add(it.id) }
    }
}
