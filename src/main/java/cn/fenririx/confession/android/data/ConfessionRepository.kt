/*
 * Keeps the app's social data (friends, groups, group chats, direct and group messages, moments)
 * in Room and its settings and runtime state in the preferences store, and exposes both as flows
 * for the UI. Each write reads entities through the DAO, maps them to model objects, changes
 * copies, and maps them back to entities, with list fields stored as Gson JSON. Deletes and
 * renames cascade by hand to the other tables and to the runtime state. Start-up work and session,
 * billing and event state run in one IO scope owned by the repository, and background refresh
 * chains its steps through helpers on this class.
 */
package cn.fenririx.confession.android.data

import android.content.Context
import androidx.room.InvalidationTracker
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Single owner of data access for the app; its internal members are used by helper classes and
 * extension code that take the repository as a parameter.
 */
class ConfessionRepository(
    internal val context: Context,
    internal val database: ConfessionDatabase,
    internal val dao: ConfessionDao,
    internal val api: ConfessionApi,
    internal val preferences: AppPreferencesStore,
    internal val gson: Gson,
    internal val notificationHelper: NotificationHelper,
) {
    /**
     * SupervisorJob lets one failed launch end without cancelling the scope or its other
     * coroutines; Dispatchers.IO keeps DAO and network calls off the main thread.
     */
    internal val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Starts true, so observers treat the app as still starting until this value is set to false.
     */
    internal val _isBootstrapping = MutableStateFlow(true)
    val isBootstrapping: StateFlow<Boolean> = _isBootstrapping.asStateFlow()
    /**
     * Null means no session yet; acceptPrivacy relies on this to decide whether to run
     * restoreSession again.
     */
    internal val _sessionState = MutableStateFlow<SessionSnapshot?>(null)
    val sessionState: StateFlow<SessionSnapshot?> = _sessionState.asStateFlow()
    /**
     * Holds no replay, so a collector only sees events emitted after it subscribes; the 16 extra
     * slots let emitters run ahead of slow collectors without suspending.
     */
    internal val _events = MutableSharedFlow<String>(extraBufferCapacity = 16)
    val events: SharedFlow<String> = _events.asSharedFlow()
    /**
     * Empty until refreshBillingPackages runs, which never leaves it empty afterwards.
     */
    internal val _billingPackages = MutableStateFlow<List<BillingPackageInfo>>(emptyList())
    val billingPackages: StateFlow<List<BillingPackageInfo>> = _billingPackages.asStateFlow()
    internal val _lastOrderStatus = MutableStateFlow<String?>(null)
    val lastOrderStatus: StateFlow<String?> = _lastOrderStatus.asStateFlow()

    val preferencesFlow: Flow<AppPreferencesSnapshot> = preferences.snapshotFlow
    /**
     * Each of these wraps a DAO observation in a mapping flow; the ones given this repository use
     * its entity mappers below.
     */
    val friendsFlow: Flow<List<Friend>> = FriendListFlow(dao.observeFriends(), this)
    val groupsFlow: Flow<List<String>> = FriendGroupNameFlow(dao.observeGroups())
    val groupChatsFlow: Flow<List<GroupChat>> = GroupChatListFlow(dao.observeGroupChats(), this)
    val momentsFlow: Flow<List<Moment>> = MomentListFlow(dao.observeMoments(), this)

    init {
        // Startup maintenance: fix stored images, then refresh billing, then restore the session.
        repositoryScope.launch {
            // The three steps run in order inside one coroutine, so an exception from an earlier
            // step skips the ones after it.
            repairOversizedStoredImages()
            refreshBillingPackages()
            restoreSession()
        }
    }

    suspend fun acceptPrivacy() {
        preferences.setPrivacyAccepted(true)
        // Consent is what the guest session waits for; nothing else starts it after the start-up restore.
        if (_sessionState.value == null) restoreSession()
    }

    suspend fun setLanguage(language: String) {
        preferences.setLanguage(language)
    }

    suspend fun setAppearance(appearance: String) {
        preferences.setAppearance(appearance)
    }

    suspend fun updateUserProfile(profile: UserProfile) {
        preferences.updateUserProfile { profile }
    }

    suspend fun saveSelfSignature(userId: String, signature: String) {
        // Stored under the user's id, beside the friends' "friend_signature_" entries.
        preferences.updateRuntime { runtime ->
            runtime.copy(signatures = runtime.signatures + (userId to signature.trim()))
        }
    }

    suspend fun updateSocialCadenceTuningProfile(profile: SocialCadenceTuningProfile) {
        preferences.updateRuntime { it.copy(socialCadenceTuningProfile = profile) }
    }

    suspend fun saveFriend(friend: Friend) {
        // Writes the whole entity; fields the caller left unchanged are written back as they are.
        dao.upsertFriend(friend.toEntity(gson))
    }

    suspend fun deleteFriend(friendId: String) {
        // Messages are deleted by the same untrimmed id, while the runtime cleanup below gets the
        // trimmed id.
        dao.deleteFriend(friendId)
        dao.deleteDirectMessages(friendId)
        // The friend's own moments go with it; other moments only lose it from their audience.
        dao.listAllMoments().map(::momentFromEntity).forEach { moment ->
            if (moment.authorId == friendId) {
                dao.deleteMoment(moment.id)
            } else {
                val updated = removeMomentAudienceFriend(moment, friendId)
                // The identity check writes only when the helper returned a new Moment, so
                // untouched moments cause no extra database writes.
                if (updated !== moment) dao.upsertMoment(updated.toEntity(gson))
            }
        }
        preferences.updateRuntime(RemoveDeletedFriendRuntime(friendId.trim()))
    }

    suspend fun saveGroup(name: String) {
        dao.upsertGroup(FriendGroupEntity(name.trim()))
    }

    suspend fun deleteGroup(name: String) {
        // The name is used exactly as given, with no trim, so it must match the stored group name
        // character for character.
        dao.deleteGroup(name)
        // Friends of the group become ungrouped and moments drop it from their audience.
        dao.listFriends().map(::friendFromEntity).filter { it.group == name }.forEach { friend ->
            dao.upsertFriend(friend.copy(group = null).toEntity(gson))
        }
        dao.listAllMoments().map(::momentFromEntity).forEach { moment ->
            val updated = removeMomentAudienceGroup(moment, name)
            // Same identity check as in deleteFriend: only changed moments are written back.
            if (updated !== moment) dao.upsertMoment(updated.toEntity(gson))
        }
    }

    suspend fun renameGroup(oldName: String, newName: String) {
        val current = oldName.trim()
        val next = newName.trim()
        // Example: "  Work " and "Work" trim to the same name, so the call returns without any
        // change; a blank name on either side does the same.
        if (current.isBlank() || next.isBlank() || current == next) return
        // The old group row is removed before the new one is added, then friends and moment
        // audiences are moved over to the new name.
        dao.deleteGroup(current)
        dao.upsertGroup(FriendGroupEntity(next))
        dao.listFriends().map(::friendFromEntity).filter { it.group == current }.forEach { friend ->
            dao.upsertFriend(friend.copy(group = next).toEntity(gson))
        }
        dao.listAllMoments().map(::momentFromEntity).forEach { moment ->
            val updated = renameMomentAudienceGroup(moment, current, next)
            if (updated !== moment) dao.upsertMoment(updated.toEntity(gson))
        }
    }

    suspend fun moveFriendsToGroup(friendIds: List<String>, groupName: String?) {
        // A null or blank group name moves the friends out of every group.
        val target = groupName?.trim()?.takeIf { it.isNotBlank() }
        friendIds.forEach { friendId ->
            val friend = dao.getFriend(friendId)?.let(::friendFromEntity) ?: return@forEach
            dao.upsertFriend(friend.copy(group = target).toEntity(gson))
        }
    }

    suspend fun saveGroupChat(groupChat: GroupChat) {
        dao.upsertGroupChat(groupChat.toEntity(gson))
    }

    suspend fun deleteGroupChat(groupId: String) {
        // Chat and its messages are removed before the runtime state drops the group id.
        dao.deleteGroupChat(groupId)
        dao.deleteGroupMessages(groupId)
        preferences.updateRuntime(RemoveDeletedGroupChatRuntime(groupId.trim()))
    }

    suspend fun markFriendRead(friendId: String) {
        val friend = dao.getFriend(friendId)?.let(::friendFromEntity) ?: return
        // Uses the wall clock, so any message with a timestamp up to now counts as read.
        dao.upsertFriend(friend.copy(lastReadMessageAt = System.currentTimeMillis()).toEntity(gson))
    }

    suspend fun markGroupRead(groupId: String) {
        val groupChat = dao.getGroupChat(groupId)?.let(::groupChatFromEntity) ?: return
        // Same rule as markFriendRead, applied to the group chat's own read marker.
        dao.upsertGroupChat(groupChat.copy(lastReadMessageAt = System.currentTimeMillis()).toEntity(gson))
    }

    suspend fun createMoment(
        authorId: String,
        content: String,
        imageData: ByteArray?,
        isAudienceRestricted: Boolean,
        allowedGroups: List<String>,
        allowedFriendIds: List<String>,
    ) {
        // Fields not passed here, such as likes and comments, take the Moment constructor's
        // defaults.
        val moment = Moment(
            authorId = authorId,
            content = content,
            imageData = imageData,
            isAudienceRestricted = isAudienceRestricted,
            allowedGroups = allowedGroups,
            allowedFriendIds = allowedFriendIds,
        )
        // Only the Room row is written; no reply generation runs for a new moment.
        dao.upsertMoment(moment.toEntity(gson))
    }

    suspend fun deleteMoment(momentId: String) {
        dao.deleteMoment(momentId)
    }

    suspend fun toggleLike(momentId: String) {
        // Read and write are separate calls, so two toggles racing on the same moment can lose one
        // change.
        val moment = dao.getMoment(momentId)?.let(::momentFromEntity) ?: return
        val userId = preferences.snapshot().userProfile.userId
        // Example: likes {a, b} and user a gives {b}; likes {b} and user a gives {a, b}.
        val likes = if (userId in moment.likes) moment.likes - userId else moment.likes + userId
        dao.upsertMoment(moment.copy(likes = likes).toEntity(gson))
    }

    suspend fun toggleDislike(momentId: String) {
        val moment = dao.getMoment(momentId)?.let(::momentFromEntity) ?: return
        val userId = preferences.snapshot().userProfile.userId
        // Works like toggleLike but on the dislike set; a user can be in both sets at once, since
        // neither toggle touches the other.
        val dislikes = if (userId in moment.dislikes) moment.dislikes - userId else moment.dislikes + userId
        dao.upsertMoment(moment.copy(dislikes = dislikes).toEntity(gson))
    }

    suspend fun deleteMomentComment(momentId: String, commentId: String) {
        val moment = dao.getMoment(momentId)?.let(::momentFromEntity) ?: return
        // Replies to the deleted comment go with it.
        val comments = moment.comments.filterNot { it.id == commentId || it.parentCommentId == commentId }
        dao.upsertMoment(moment.copy(comments = comments).toEntity(gson))
    }

    suspend fun clearAllData() {
        dao.clearAll()
        // Only the runtime part of preferences is reset; language, appearance and profile are left
        // as they are.
        preferences.replaceRuntime(RuntimeMetadata())
    }

    suspend fun addMomentComment(momentId: String, content: String, parentCommentId: String? = null) {
        withContext(Dispatchers.IO) {
            // A missing moment or a blank comment returns without writing anything.
            val entity = dao.getMoment(momentId) ?: return@withContext
            val moment = momentFromEntity(entity)
            val trimmedContent = content.trim()
            if (trimmedContent.isBlank()) return@withContext
            val userProfile = preferences.snapshot().userProfile
            val comment = Comment(
                momentId = momentId,
                authorId = userProfile.userId,
                authorName = userProfile.nickname,
                content = trimmedContent,
                parentCommentId = parentCommentId,
            )
            val updatedMoment = moment.copy(comments = moment.comments + comment)
            // The moment is saved with the new comment before reply generation, so that step sees
            // and builds on the stored comment.
            dao.upsertMoment(updatedMoment.toEntity(gson))
            maybeGenerateMomentReply(updatedMoment, comment)
        }
    }

    suspend fun advancePrivateBeliefRuntime(nowMillis: Long) {
        // Friends and group chats are read before the runtime update, so the transform runs on
        // that fixed list.
        val friends = dao.listFriends().mapNotNull { friendFromEntity(it) }
        val groupChats = dao.listAllGroupChats().mapNotNull { groupChatFromEntity(it) }
        preferences.updateRuntime { runtime ->
            advancePrivateBeliefRuntimeSnapshot(runtime, friends, groupChats, nowMillis)
        }
    }

    // Every step runs even when an earlier one failed; the result is true only if all succeeded.
    suspend fun performBackgroundRefresh(nowMillis: Long = System.currentTimeMillis()): Boolean = withContext(Dispatchers.IO) {
        val reportsOk = runBackgroundRefreshStep { flushPendingAiContentReports() }
        val privateBeliefOk = runBackgroundRefreshStep { advancePrivateBeliefRuntime(nowMillis) }
        val privateChatOk = runBackgroundRefreshStep { maybeGenerateProactivePrivateChat(nowMillis) }
        val momentsOk = runBackgroundRefreshStep { maybePublishAutoMoments(nowMillis) }
        val groupOk = runBackgroundRefreshStep { maybeGenerateGroupChat(nowMillis) }
        // Example: if only the group step fails, the four other steps still run and the result is
        // false.
        reportsOk && privateBeliefOk && privateChatOk && momentsOk && groupOk
    }

    // Falls back to the built-in Google Play packages when the request fails or returns nothing.
    suspend fun refreshBillingPackages() = withContext(Dispatchers.IO) {
        // getOrDefault covers a thrown request; an empty but successful list is handled by ifEmpty
        // on the next line.
        val packages = runCatching { api.getBillingPackages() }
            .getOrDefault(defaultGooglePlayBillingPackages())
        _billingPackages.value = packages.ifEmpty { defaultGooglePlayBillingPackages() }
    }

    fun directMessagesFlow(friendId: String): Flow<List<Message>> {
        // A new flow per call, scoped to one friend's messages.
        return DirectMessagesMapFlow(dao.observeDirectMessages(friendId), this)
    }

    val allDirectMessagesFlow: Flow<List<Message>> = callbackFlow {
        // Room calls this observer whenever the direct_messages table changes; each call reloads
        // every direct message, not just the changed rows.
        val observer = object : InvalidationTracker.Observer("direct_messages") {
            override fun onInvalidated(tables: Set<String>) {
                val snapshot = runCatching { queryDirectMessagePreviews() }
                snapshot.onSuccess { trySend(it) }
                // A failed query closes the flow with that error, and collectors receive it as an
                // exception.
                snapshot.onFailure { close(it) }
            }
        }
        // The observer is added before the first query, so a change made in between still triggers
        // a reload.
        database.invalidationTracker.addObserver(observer)
        val initialSnapshot = runCatching { queryDirectMessagePreviews() }
        // trySend does not suspend; if the channel buffer is full the snapshot is dropped and a
        // later one must follow.
        initialSnapshot.onSuccess { trySend(it) }
        initialSnapshot.onFailure { close(it) }
        // Keeps the producer alive until the collector cancels, then removes the observer so Room
        // stops calling it.
        awaitClose { database.invalidationTracker.removeObserver(observer) }
    }.flowOn(Dispatchers.IO)

    fun groupMessagesFlow(groupId: String): Flow<List<GroupMessage>> {
        return GroupMessageFlow(dao.observeGroupMessages(groupId), this)
    }

    val allGroupMessagesFlow: Flow<List<GroupMessage>> = callbackFlow {
        // Same pattern as allDirectMessagesFlow, watching the group_messages table.
        val observer = object : InvalidationTracker.Observer("group_messages") {
            override fun onInvalidated(tables: Set<String>) {
                val snapshot = runCatching { queryGroupMessagePreviews() }
                snapshot.onSuccess { trySend(it) }
                snapshot.onFailure { close(it) }
            }
        }
        database.invalidationTracker.addObserver(observer)
        val initialSnapshot = runCatching { queryGroupMessagePreviews() }
        initialSnapshot.onSuccess { trySend(it) }
        initialSnapshot.onFailure { close(it) }
        awaitClose { database.invalidationTracker.removeObserver(observer) }
    }.flowOn(Dispatchers.IO)

    // Blocking reads: the observer calls them on Room's invalidation thread.
    private fun queryDirectMessagePreviews(): List<Message> =
        dao.loadAllDirectMessages().map(::messageFromEntity)

    /**
     * Loads every group message in one blocking read, like the direct-message version above.
     */
    private fun queryGroupMessagePreviews(): List<GroupMessage> =
        dao.loadAllGroupMessages().map(::groupMessageFromEntity)

    suspend fun loadSocialRelationGraphDebugEntries(): Map<String, List<SocialDebugTimelineEntry>> {
        // Reads every message, chat, moment and friend in full, so its cost grows with all stored
        // data.
        return socialDebugEntries(
            directMessages = dao.listAllDirectMessages().mapNotNull(::messageFromEntity),
            groupMessages = dao.listAllGroupMessages().mapNotNull(::groupMessageFromEntity),
            groupChats = dao.listAllGroupChats().mapNotNull { groupChatFromEntity(it) },
            moments = dao.listAllMoments().mapNotNull { momentFromEntity(it) },
        ).withoutUserSelfMomentAppearances(dao.listFriends().mapNotNull { friendFromEntity(it) })
    }

    /**
     * The observed interactions as debug entries grouped by pair key: a direct message links the
     * friend with the user, a group message its sender with each other member, and a comment or a
     * like its author with the moment's author.
     */
    private fun socialDebugEntries(
        directMessages: List<Message>,
        groupMessages: List<GroupMessage>,
        groupChats: List<GroupChat>,
        moments: List<Moment>,
        userId: String = DEFAULT_USER_PROFILE_ID,
    ): Map<String, List<SocialDebugTimelineEntry>> {
        val entries = mutableListOf<SocialDebugTimelineEntry>()
        // Self-pairs are skipped, so a user liking or commenting on their own moment adds no
        // entry.
        fun add(actorId: String, targetId: String, relatedId: String, summaryZh: String, summaryEn: String, createdAtMillis: Long) {
            if (actorId == targetId) return
            entries += SocialDebugTimelineEntry(
                kind = SocialDebugTimelineKind.ActionRealized,
                pairKey = socialPairKey(actorId, targetId),
                actorId = actorId,
                targetId = targetId,
                relatedId = relatedId,
                summaryZh = summaryZh,
                summaryEn = summaryEn,
                createdAtMillis = createdAtMillis,
            )
        }
        directMessages.forEach { message ->
            val (actorId, targetId) = if (message.isUser) userId to message.friendId else message.friendId to userId
            add(actorId, targetId, message.id, "私聊：${message.content}", "Direct message: ${message.content}", message.timestamp)
        }
        // The user is added to every group's members so that group messages also link senders with
        // the user.
        val membersByGroup = groupChats.associate { it.id to it.memberIds + userId }
        groupMessages.forEach { message ->
            val senderId = if (message.isUser) userId else message.senderId ?: return@forEach
            membersByGroup[message.groupChatId].orEmpty().filter { it != senderId }.forEach { memberId ->
                add(senderId, memberId, message.id, "群聊：${message.content}", "Group message: ${message.content}", message.timestamp)
            }
        }
        moments.forEach { moment ->
            moment.comments.forEach { comment ->
                val authorId = comment.authorFriendId ?: comment.authorId ?: return@forEach
                add(authorId, moment.authorId, comment.id, "评论：${comment.content}", "Comment: ${comment.content}", comment.timestamp)
            }
            moment.likes.forEach { likerId ->
                add(likerId, moment.authorId, moment.id, "点赞了动态", "Liked a moment", moment.timestamp)
            }
        }
        // Sorting before groupBy keeps each pair's list in time order; an entry with a null
        // pairKey goes under the empty key.
        return entries.sortedBy { it.createdAtMillis }.groupBy { it.pairKey.orEmpty() }
    }

    // Keeps only entries that involve a friend, so the user meeting itself on its own moments
    // (under its profile id and the default id) is dropped.
    private fun Map<String, List<SocialDebugTimelineEntry>>.withoutUserSelfMomentAppearances(
        friends: List<Friend>,
    ): Map<String, List<SocialDebugTimelineEntry>> {
        val friendIds = friends.map { it.id }.toSet()
        // A pair whose entries all fail the filter is removed entirely rather than kept with an
        // empty list.
        return mapValues { (_, entries) -> entries.filter { it.actorId in friendIds || it.targetId in friendIds } }
            .filterValues { it.isNotEmpty() }
    }

    /**
     * Plain field copy; only gender goes through a conversion, from its stored raw value.
     */
    internal fun friendFromEntity(entity: FriendEntity): Friend = Friend(
        id = entity.id,
        name = entity.name,
        avatar = entity.avatar,
        gender = Gender.fromRaw(entity.gender),
        profession = entity.profession,
        personality = entity.personality,
        relationship = entity.relationship,
        prototype = entity.prototype,
        customPrompt = entity.customPrompt,
        voiceIdentifier = entity.voiceIdentifier,
        initialIntimacy = entity.initialIntimacy,
        group = entity.groupName,
        isPinned = entity.isPinned,
        isMuted = entity.isMuted,
        createdAt = entity.createdAt,
        dynamicPersonality = entity.dynamicPersonality,
        dynamicCustomPrompt = entity.dynamicCustomPrompt,
        dynamicStoryline = entity.dynamicStoryline,
        lastPersonalityUpdate = entity.lastPersonalityUpdate,
        personaProfileJson = entity.personaProfileJson,
        cloneProfileJson = entity.cloneProfileJson,
        sourceType = entity.sourceType,
        chatBackground = entity.chatBackground,
        lastReadMessageAt = entity.lastReadMessageAt,
    )

    /**
     * Inverse of friendFromEntity: gender is stored as its raw value and group becomes groupName.
     */
    internal fun Friend.toEntity(gson: Gson): FriendEntity = FriendEntity(
        id = id,
        name = name,
        avatar = avatar,
        gender = gender.rawValue,
        profession = profession,
        personality = personality,
        relationship = relationship,
        prototype = prototype,
        customPrompt = customPrompt,
        voiceIdentifier = voiceIdentifier,
        initialIntimacy = initialIntimacy,
        groupName = group,
        isPinned = isPinned,
        isMuted = isMuted,
        createdAt = createdAt,
        dynamicPersonality = dynamicPersonality,
        dynamicCustomPrompt = dynamicCustomPrompt,
        dynamicStoryline = dynamicStoryline,
        lastPersonalityUpdate = lastPersonalityUpdate,
        personaProfileJson = personaProfileJson,
        cloneProfileJson = cloneProfileJson,
        sourceType = sourceType,
        chatBackground = chatBackground,
        lastReadMessageAt = lastReadMessageAt,
    )

    internal fun groupChatFromEntity(entity: GroupChatEntity): GroupChat = GroupChat(
        id = entity.id,
        name = entity.name,
        memberIds = gson.fromJson(entity.memberIdsJson, Array<String>::class.java)?.toList().orEmpty(),
        isMuted = entity.isMuted,
        createdAt = entity.createdAt,
        lastReadMessageAt = entity.lastReadMessageAt,
    )

    internal fun GroupChat.toEntity(gson: Gson): GroupChatEntity = GroupChatEntity(
        id = id,
        name = name,
        memberIdsJson = gson.toJson(memberIds),
        isMuted = isMuted,
        createdAt = createdAt,
        lastReadMessageAt = lastReadMessageAt,
    )

    /**
     * Field-by-field copy; the image bytes are passed through as they are.
     */
    internal fun groupMessageFromEntity(entity: GroupMessageEntity): GroupMessage = GroupMessage(
        id = entity.id,
        groupChatId = entity.groupChatId,
        content = entity.content,
        isUser = entity.isUser,
        senderId = entity.senderId,
        senderName = entity.senderName,
        timestamp = entity.timestamp,
        imageData = entity.imageData,
    )

    internal fun GroupMessage.toEntity(gson: Gson): GroupMessageEntity = GroupMessageEntity(
        id = id,
        groupChatId = groupChatId,
        content = content,
        isUser = isUser,
        senderId = senderId,
        senderName = senderName,
        timestamp = timestamp,
        imageData = imageData,
    )

    /**
     * Direct messages keep only the friend id; isUser says which side sent the message.
     */
    internal fun messageFromEntity(entity: DirectMessageEntity): Message = Message(
        id = entity.id,
        friendId = entity.friendId,
        content = entity.content,
        isUser = entity.isUser,
        timestamp = entity.timestamp,
        imageData = entity.imageData,
    )

    internal fun Message.toEntity(gson: Gson): DirectMessageEntity = DirectMessageEntity(
        id = id,
        friendId = friendId,
        content = content,
        isUser = isUser,
        timestamp = timestamp,
        imageData = imageData,
    )

    internal fun momentFromEntity(entity: MomentEntity): Moment = Moment(
        id = entity.id,
        authorId = entity.authorId,
        content = entity.content,
        timestamp = entity.timestamp,
        imageData = entity.imageData,
        likes = gson.fromJson(entity.likesJson, Array<String>::class.java)?.toSet().orEmpty(),
        dislikes = gson.fromJson(entity.dislikesJson, Array<String>::class.java)?.toSet().orEmpty(),
        comments = gson.fromJson(entity.commentsJson, Array<Comment>::class.java)?.toList().orEmpty(),
        isAudienceRestricted = entity.isAudienceRestricted,
        allowedGroups = gson.fromJson(entity.allowedGroupsJson, Array<String>::class.java)?.toList().orEmpty(),
        allowedFriendIds = gson.fromJson(entity.allowedFriendIdsJson, Array<String>::class.java)?.toList().orEmpty(),
    )

    /**
     * Sets and lists are written as JSON arrays, matching the Array types that momentFromEntity
     * reads back.
     */
    internal fun Moment.toEntity(gson: Gson): MomentEntity = MomentEntity(
        id = id,
        authorId = authorId,
        content = content,
        timestamp = timestamp,
        imageData = imageData,
        likesJson = gson.toJson(likes),
        dislikesJson = gson.toJson(dislikes),
        commentsJson = gson.toJson(comments),
        isAudienceRestricted = isAudienceRestricted,
        allowedGroupsJson = gson.toJson(allowedGroups),
        allowedFriendIdsJson = gson.toJson(allowedFriendIds),
    )
}


/**
 * Carries one unlockable entry tied to a destination and the love percentage needed to open it.
 */
class MemoryUnlock(
    val destinationId: String,
    val requiredLovePercent: Int,
    val title: String,
    val summary: String,
    val detail: String,
    val isUnlocked: Boolean
) {
    /**
     * Alias, so the entry can be keyed by its destination id.
     */
    val id: String get() = destinationId
}

/**
 * Same fields and id alias as MemoryUnlock, kept as a separate type.
 */
class BeliefUnlock(
    val destinationId: String,
    val requiredLovePercent: Int,
    val title: String,
    val summary: String,
    val detail: String,
    val isUnlocked: Boolean
) {
    val id: String get() = destinationId
}
