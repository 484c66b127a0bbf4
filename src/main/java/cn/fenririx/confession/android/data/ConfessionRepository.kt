package cn.fenririx.confession.android.data

import android.content.Context
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import androidx.room.InvalidationTracker
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConfessionRepository private constructor(
    private val context: Context,
    private val preferences: AppPreferencesStore,
    private val database: ConfessionDatabase,
    private val dao: ConfessionDao,
    private val llmClient: AgentLlmClient,
    private val gson: Gson,
    private val inferenceHost: InferenceHost?,
    private val imageStorage: ImageStorage,
) {
    val state: Flow<ConfessionState> = combine(
        preferences.state,
        combine(dao.observeFriends(), dao.observeGroupChats(), dao.observeGroupMessages(), dao.observeMoments()) { entities, groupChatEntities, groupMessageEntities, momentEntities ->
            ConfessionStoreSnapshot(
                friends = entities.mapNotNull { friendFromEntity(it, gson) },
                groupChats = groupChatEntities.mapNotNull { groupChatFromEntity(it, gson) },
                groupMessages = groupMessageEntities.mapNotNull { groupMessageFromEntity(it, gson) },
                moments = momentEntities.mapNotNull { momentFromEntity(it, gson) },
            )
        },
    ) { preferencesState: ConfessionPreferenceState, storeSnapshot: ConfessionStoreSnapshot ->
        val remainingTokens = preferencesState.remainingTokens
            ?: ConfessionPreferences.localRemainingTokenMax
        ConfessionState(
            setupCompleted = preferencesState.setupCompleted,
            aiMode = preferencesState.aiMode,
            premiumAccessExplanationCompleted = preferencesState.premiumAccessExplanationCompleted,
            settings = preferencesState.settings,
            userProfile = preferencesState.userProfile,
            privacy = preferencesState.privacy,
            notificationSettings = preferencesState.notificationSettings,
            login = preferencesState.login?.copy(remainingTokens = remainingTokens)
                ?: LoginSettings(remainingTokens = remainingTokens),
            tokenUsage = preferencesState.tokenUsage,
            runtime = preferencesState.runtime,
            friendRequests = preferencesState.friendRequests,
            friends = storeSnapshot.friends.ifEmpty { preferencesState.friends },
            groupChats = storeSnapshot.groupChats.ifEmpty { preferencesState.groupChats },
            groupMessages = storeSnapshot.groupMessages,
            directMessages = preferencesState.directMessages,
            moments = storeSnapshot.moments.ifEmpty { preferencesState.moments },
            uiDialogMessages = preferencesState.uiDialogMessages,
            systemNotice = preferencesState.systemNotice,
        )
    }
        .map { state ->
            state.copy(login = state.login.withAccountContext(state.settings))
        }
        .catch { cause ->
            if (cause is RoomAccountIsolationException) {
                // Throws the original error when the account failure cannot be recovered by
                // pausing startup, so that failure also ends the flow.
                val recovered = recoverAfterAccountDatabaseFailure(cause)
                // Emits a state with the Room-backed lists cleared. If recovery produced a login,
                // it replaces the current one with its account context applied.
                emit(recovered?.login?.let { state.catchingAccountFallback().copy(login = it.withAccountContext(recovered.settings)) }
                    ?: state.catchingAccountFallback())
                return@catch
            }
            // Only Room's data-integrity IllegalStateException is recovered here; any other error
            // is rethrown and ends the flow.
            if (cause !is IllegalStateException || cause.message?.startsWith("Room cannot verify the data integrity") != true) {
                throw cause
            }
            val recovered = recoverAfterDatabaseFailure()
            emit(recovered?.login?.let { state.catchingAccountFallback().copy(login = it.withAccountContext(recovered.settings)) }
                ?: state.catchingAccountFallback())
        }

    /**
     * This must be declared before the init block, because property initializers and init blocks
     * run in source order. SupervisorJob keeps one failed child from cancelling later launches.
     */
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        // Startup maintenance: fix stored images, then refresh billing, then restore the session.
        repositoryScope.launch {
            // The three steps run one after another in the same coroutine. If any step throws, the
            // steps after it are skipped for this launch.
            repairOversizedStoredImages()
            refreshBillingPackages()
            restoreSession()
        }
    }

    suspend fun acceptPrivacy() {
        val privacy = preferences.snapshot().privacy
        // Only the accepted flag changes, and the other privacy fields are copied through.
        preferences.updatePrivacy(privacy.copy(accepted = true))
    }

    suspend fun addMomentComment(momentId: String, content: String, parentCommentId: String? = null) {
        withContext(Dispatchers.IO) {
            // A missing moment, an unparseable moment or a blank comment returns without writing
            // anything.
            val entity = dao.getMoment(momentId) ?: return@withContext
            val moment = momentFromEntity(entity) ?: return@withContext
            val trimmedContent = content.trim()
            if (trimmedContent.isBlank()) return@withContext
            val userProfile = preferences.snapshot().userProfile
            val comment = Comment(
                momentId = momentId,
                authorId = userProfile.userId,
                authorNickname = userProfile.nickname,
                content = trimmedContent,
                parentCommentId = parentCommentId,
            )
            // The whole moment row is rewritten with the comment appended, and the trimmed text is
            // what gets stored.
            val updatedMoment = moment.copy(comments = moment.comments + comment)
            dao.upsertMoment(updatedMoment.toEntity(gson))
            // Runs inside the IO context, so this call waits for reply generation to finish.
            maybeGenerateMomentReply(updatedMoment, comment)
        }
    }

    suspend fun advancePrivateBeliefRuntime(nowMillis: Long) {
        // Friends and group chats are read once, before the runtime update, and that snapshot is
        // passed into it.
        val friends = dao.listFriends().mapNotNull { friendFromEntity(it, gson) }
        val groupChats = dao.listAllGroupChats().mapNotNull { groupChatFromEntity(it, gson) }
        preferences.updateRuntime { runtime ->
            advancePrivateBeliefRuntimeSnapshot(runtime, friends, groupChats, nowMillis)
        }
    }

    suspend fun refreshLogin() {
        runCatching {
            val configuredSettings = preferences.snapshot().settings.resolveApi()
            // A blank configured base URL falls back to defaultApiBase.
            val settings = if (configuredSettings.baseUrl.isBlank()) {
                configuredSettings.copy(baseUrl = defaultApiBase)
            } else {
                configuredSettings
            }
            // No user info leaves the stored login unchanged. Any failure in this block is
            // swallowed by runCatching.
            val login = llmClient.fetchUserInfo(settings) ?: return
            preferences.updateLogin(login)
        }
    }

    suspend fun switchMode(mode: ConfessionAiMode) {
        preferences.updateAiMode(mode)
    }

    suspend fun explainRemoteAccessEntry() {
        databaseGuard.guard { preferences.updatePremiumAccessExplanationCompleted(true) }
    }

    /**
     * Pages hold 30 rows and loading starts 10 rows before an edge. At most 300 rows (10 pages)
     * stay in memory before older pages are dropped.
     */
    fun directMessagePages(friendId: String): Flow<PagingData<Message>> {
        return Pager(
            PagingConfig(
                pageSize = 30,
                prefetchDistance = 10,
                enablePlaceholders = false,
                maxSize = 300,
            ),
            pagingSourceFactory = { dao.directMessagePagingSource(friendId) },
        ).flow.mapLatest { pagingData ->
            pagingData.map(::directMessageFromEntity)
        }
    }

    fun allDirectMessagePreviewFlow(): Flow<List<Message>> = callbackFlow {
        val observer = object : InvalidationTracker.Observer("direct_messages") {
            // This runs on Room's invalidation thread. A failed query closes the flow with that
            // error, and trySend drops a snapshot if the buffer is full.
            override fun onInvalidated(tables: Set<String>) {
                val snapshot = runCatching { queryDirectMessagePreviews() }
                snapshot.onSuccess { trySend(it) }
                snapshot.onFailure { close(it) }
            }
        }
        // The observer is registered before the first query, so a write that lands between the two
        // still triggers a fresh snapshot.
        database.invalidationTracker.addObserver(observer)
        val initialSnapshot = runCatching { queryDirectMessagePreviews() }
        initialSnapshot.onSuccess { trySend(it) }
        initialSnapshot.onFailure { close(it) }
        // The observer is removed only when the collector cancels or the flow is closed.
        awaitClose { database.invalidationTracker.removeObserver(observer) }
    }

    fun groupMessagePages(groupId: String): Flow<PagingData<GroupMessage>> {
        return Pager(
            PagingConfig(
                pageSize = 30,
                prefetchDistance = 10,
                enablePlaceholders = false,
                maxSize = 300,
            ),
            pagingSourceFactory = { dao.groupMessagePagingSource(groupId) },
        ).flow.mapLatest { pagingData ->
            pagingData.map(::groupMessageFromEntity)
        }
    }

    fun allGroupMessagePreviewFlow(): Flow<List<GroupMessage>> = callbackFlow {
        val observer = object : InvalidationTracker.Observer("group_messages") {
            override fun onInvalidated(tables: Set<String>) {
                val snapshot = runCatching { queryGroupMessagePreviews() }
                snapshot.onSuccess { trySend(it) }
                snapshot.onFailure { close(it) }
            }
        }
        // Registered before the initial query for the same reason as the direct-message preview
        // flow.
        database.invalidationTracker.addObserver(observer)
        val initialSnapshot = runCatching { queryGroupMessagePreviews() }
        initialSnapshot.onSuccess { trySend(it) }
        initialSnapshot.onFailure { close(it) }
        awaitClose { database.invalidationTracker.removeObserver(observer) }
    }

    suspend fun loadSocialRelationGraphDebugEntries(): Map<String, List<SocialDebugTimelineEntry>> {
        return socialDebugEntries(
            directMessages = dao.listAllDirectMessages().mapNotNull(::directMessageFromEntity),
            groupMessages = dao.listAllGroupMessages().mapNotNull(::groupMessageFromEntity),
            groupChats = dao.listAllGroupChats().mapNotNull { groupChatFromEntity(it, gson) },
            moments = dao.listAllMoments().mapNotNull { momentFromEntity(it, gson) },
        ).withoutUserSelfMomentAppearances(dao.listFriends().mapNotNull { friendFromEntity(it, gson) })
    }

    private suspend fun recoverAfterDatabaseFailure(): ConfessionPreferenceState? {
        val storedState = preferences.snapshot()
        // Returns null, with no recovered login, unless the stored state qualifies for recovery.
        if (!shouldRecoverReadyStateAfterDatabaseFailure(storedState)) return null
        val storedRemainingTokens = storedState.remainingTokens
        // Resets the message bubble runtime, clears the login and rebuilds token usage from the
        // stored remaining tokens.
        val recovered = storedState.copy(
            runtime = resetMessageBubbleRuntimeSnapshot(storedState.runtime),
            login = null,
            remainingTokens = storedRemainingTokens,
            tokenUsage = tokenUsageSnapshotFromRemainingTokens(storedRemainingTokens),
        )
        return preferences.restoreSessionSnapshot(recovered, persist = false)
    }

    private suspend fun recoverAfterAccountDatabaseFailure(error: RoomAccountIsolationException): ConfessionPreferenceState? {
        // A non-recoverable account error propagates out of the catch operator.
        if (!error.canRecoverByPausingStartupOrFail()) throw error
        val storedState = preferences.snapshot()
        if (!shouldRecoverReadyStateAfterDatabaseFailure(storedState)) return null
        val storedRemainingTokens = storedState.remainingTokens
        val recovered = storedState.copy(
            runtime = resetMessageBubbleRuntimeSnapshot(storedState.runtime),
            login = null,
            remainingTokens = storedRemainingTokens,
            tokenUsage = tokenUsageSnapshotFromRemainingTokens(storedRemainingTokens),
        )
        return preferences.restoreSessionSnapshot(recovered, persist = false)
    }

    /**
     * This clears only the lists that come from Room. Preference-backed data such as direct
     * messages and friend requests stay as they are.
     */
    private fun ConfessionState.catchingAccountFallback(): ConfessionState = copy(
        friends = emptyList(),
        groupChats = emptyList(),
        groupMessages = emptyList(),
        moments = emptyList(),
    )

    fun directMessagePreviewPages(): Flow<PagingData<Message>> {
        return Pager(
            PagingConfig(
                pageSize = 30,
                prefetchDistance = 10,
                enablePlaceholders = false,
                initialLoadSize = 30,
                maxSize = 30,
            ),
            pagingSourceFactory = { dao.messagePreviewPagingSource(DIRECT_CHAT_TARGET_TYPE) },
        ).flow.mapLatest { pagingData ->
            pagingData.mapNotNull { entity ->
                if (entity.chatTargetType != DIRECT_CHAT_TARGET_TYPE) return@mapNotNull null
                directMessageFromEntity(
                    MessageEntity(
                        id = entity.id,
                        chatTargetType = entity.chatTargetType,
                        chatTargetId = entity.chatTargetId,
                        role = entity.role,
                        content = entity.content,
                        createdAt = entity.createdAt,
                        groupId = entity.groupId,
                        senderId = entity.senderId,
                        senderNickname = entity.senderNickname,
                        replyStatus = entity.replyStatus,
                    ),
                )
            }
        }
    }

    fun dm(friendId: String): Flow<List<Message>> {
        return dao.observeMessages(DIRECT_MESSAGE_TARGET_TYPE, friendId).map { entities ->
            entities.directMessagesFromEntities()
        }
    }

    fun groupMessagePreviewPages(): Flow<PagingData<GroupMessage>> {
        return Pager(
            PagingConfig(
                pageSize = 30,
                prefetchDistance = 10,
                enablePlaceholders = false,
                initialLoadSize = 30,
                maxSize = 30,
            ),
            pagingSourceFactory = { dao.messagePreviewPagingSource(GROUP_MESSAGE_TARGET_TYPE) },
        ).flow.mapLatest { pagingData ->
            pagingData.mapNotNull { entity ->
                if (entity.chatTargetType != GROUP_MESSAGE_TARGET_TYPE) return@mapNotNull null
                // Group rows without a group id cannot be attributed to a group and are dropped.
                if (entity.groupId.isBlank()) return@mapNotNull null
                groupMessageFromEntity(
                    GroupMessageEntity(
                        id = entity.id,
                        groupId = entity.groupId,
                        role = entity.role,
                        senderId = entity.senderId,
                        senderNickname = entity.senderNickname,
                        content = entity.content,
                        createdAt = entity.createdAt,
                        replyStatus = entity.replyStatus,
                    ),
                )
            }
        }
    }

    fun groupMessages(groupId: String): Flow<List<GroupMessage>> {
        return dao.observeGroupMessages(groupId).map { entities ->
            entities
                .mapNotNull(::groupMessageFromEntity)
                .sortedBy { it.createdAt }
        }
    }

}
