/*
 * Gathers everything the app keeps, from the DAO rows and one preferences snapshot, into a
 * BackupPayloadDto and writes it inside a BackupEnvelope through the ContentResolver, all on the
 * IO dispatcher. DAO rows first pass through the *FromEntity converters, so the DTOs are filled
 * from domain objects, not entities. Runtime values kept as JSON text are reparsed into JSON
 * trees, and typed runtime objects go through gson.toJsonTree, so both nest in the payload as JSON
 * rather than as quoted strings. The groups list is the first value the DAO's group flow emits, so
 * the export waits for one emission and does not keep collecting. The payload and the envelope are
 * built in full before the output stream is opened, so an exception while building them writes
 * nothing.
 */
package cn.fenririx.confession.android.data

import android.content.ContentResolver
import android.net.Uri
import com.google.gson.JsonParser
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Writes the friends, groups, chats, moments, profile and runtime state as a BackupEnvelope
 * whose payload is the BackupPayloadDto as JSON, the form importBackup reads. Times are Apple
 * reference-date seconds and images Base64, as the backup DTOs describe.
 */
suspend fun ConfessionRepository.exportBackup(resolver: ContentResolver, uri: Uri) = withContext(Dispatchers.IO) {
    // Read once so that backupDate and the envelope's createdAt name the same instant. For
    // example, 1_000_000_000_000 ms becomes 21_692_800.0 Apple seconds in the payload and
    // "2001-09-09T01:46:40Z" in the envelope.
    val now = System.currentTimeMillis()
    // Converted once and read three times: for the friend DTOs, for lastReadMessageTime and for
    // chatBackgrounds, because read times and backgrounds are carried on the friend rather than in
    // the runtime state.
    val friends = dao.listFriends().map { friendFromEntity(it) }
    // Kept for the same reason, feeding both the group chat DTOs and lastReadGroupMessageTime.
    val groupChats = dao.listAllGroupChats().map { groupChatFromEntity(it) }
    // One snapshot feeds every runtime field and the user profile, so all of them come from the
    // same preferences read rather than from separate reads made while the export runs.
    val snapshot = preferences.snapshot()
    // Every runtime-derived field below copies its map keys unchanged; only the values are
    // converted, into Apple seconds, JSON trees or backup DTOs.
    val runtime = snapshot.runtime
    // Optional times and images map through ?.let and stay null, and friends or chats without a
    // read time or background get no key at all rather than a null entry. sortedBy is stable and
    // groupBy keeps encounter order, so each conversation's list runs oldest first, and a friend
    // or group with no messages has no key. JSON text that JsonParser.parseString rejects throws
    // here and ends the export before any file is opened.
    val payload = BackupPayloadDto(
        friends = friends.map { friend ->
            BackupFriendDto(
                id = friend.id,
                name = friend.name,
                avatar = friend.avatar?.encodeBytes(),
                gender = friend.gender.rawValue,
                profession = friend.profession,
                personality = friend.personality,
                relationship = friend.relationship,
                prototype = friend.prototype,
                customPrompt = friend.customPrompt,
                voiceIdentifier = friend.voiceIdentifier,
                initialIntimacy = friend.initialIntimacy,
                group = friend.group,
                isPinned = friend.isPinned,
                isMuted = friend.isMuted,
                createdAt = epochMillisToAppleSeconds(friend.createdAt),
                dynamicPersonality = friend.dynamicPersonality,
                dynamicCustomPrompt = friend.dynamicCustomPrompt,
                dynamicStoryline = friend.dynamicStoryline,
                lastPersonalityUpdate = friend.lastPersonalityUpdate?.let(::epochMillisToAppleSeconds),
                personaProfile = friend.personaProfileJson?.let(JsonParser::parseString),
                cloneProfile = friend.cloneProfileJson?.let(JsonParser::parseString),
                sourceType = friend.sourceType
            )
        },
        // Oldest first within each conversation, as the chats show them.
        messages = dao.listAllDirectMessages().map { messageFromEntity(it) }.sortedBy { it.timestamp }
            .groupBy({ it.friendId }) { message ->
                BackupMessageDto(
                    id = message.id,
                    content = message.content,
                    isUser = message.isUser,
                    timestamp = epochMillisToAppleSeconds(message.timestamp),
                    imageData = message.imageData?.encodeBytes()
                )
            },
        groupChats = groupChats.map { groupChat ->
            BackupGroupChatDto(
                id = groupChat.id,
                name = groupChat.name,
                memberIds = groupChat.memberIds,
                isMuted = groupChat.isMuted,
                createdAt = epochMillisToAppleSeconds(groupChat.createdAt)
            )
        },
        groupMessages = dao.listAllGroupMessages().map { groupMessageFromEntity(it) }.sortedBy { it.timestamp }
            .groupBy({ it.groupChatId }) { message ->
                BackupGroupMessageDto(
                    id = message.id,
                    content = message.content,
                    isUser = message.isUser,
                    senderId = message.senderId,
                    senderName = message.senderName,
                    timestamp = epochMillisToAppleSeconds(message.timestamp),
                    imageData = message.imageData?.encodeBytes()
                )
            },
        friendIntimacy = runtime.friendIntimacy,
        friendPersonaCores = runtime.friendPersonaCoresJson.mapValues { JsonParser.parseString(it.value) },
        friendRelationshipStates = runtime.friendRelationshipStatesJson.mapValues { JsonParser.parseString(it.value) },
        friendRuntimeStates = runtime.friendRuntimeStatesJson.mapValues { JsonParser.parseString(it.value) },
        friendMindStates = runtime.friendMindStates.mapValues { gson.toJsonTree(it.value) },
        friendSocialStyleProfiles = runtime.friendSocialStyleProfiles.mapValues { gson.toJsonTree(it.value) },
        friendPersonaMemories = runtime.friendPersonaMemoriesJson.mapValues { JsonParser.parseString(it.value) },
        friendCloneProfiles = runtime.friendCloneProfilesJson.mapValues { JsonParser.parseString(it.value) },
        friendChatMemoryZh = runtime.friendChatMemoryZh,
        friendChatMemoryEn = runtime.friendChatMemoryEn,
        friendMoods = runtime.friendMoods.mapValues { BackupFriendMoodDto.fromDomain(it.value) },
        friendDiaries = runtime.friendDiaries.mapValues { BackupFriendDiaryDto.fromDomain(it.value) },
        lastReadMessageTime = friends.mapNotNull { friend ->
            friend.lastReadMessageAt?.let { friend.id to epochMillisToAppleSeconds(it) }
        }.toMap(),
        lastReadGroupMessageTime = groupChats.mapNotNull { groupChat ->
            groupChat.lastReadMessageAt?.let { groupChat.id to epochMillisToAppleSeconds(it) }
        }.toMap(),
        lastActiveChatTime = runtime.lastActiveChatTime.mapValues { epochMillisToAppleSeconds(it.value) },
        lastAutoMomentTime = runtime.lastAutoMomentTime?.let(::epochMillisToAppleSeconds),
        lastDailyMomentTime = runtime.lastDailyMomentTime.mapValues { epochMillisToAppleSeconds(it.value) },
        lastGroupChatDiscussionTime = runtime.lastGroupChatDiscussionTime.mapValues { epochMillisToAppleSeconds(it.value) },
        moments = dao.listAllMoments().map { momentFromEntity(it) }.map { moment ->
            BackupMomentDto(
                id = moment.id,
                friendId = moment.authorId,
                content = moment.content,
                timestamp = epochMillisToAppleSeconds(moment.timestamp),
                imageData = moment.imageData?.encodeBytes(),
                likes = moment.likes.toList(),
                dislikes = moment.dislikes.toList(),
                comments = moment.comments.map { comment ->
                    BackupCommentDto(
                        id = comment.id,
                        momentId = comment.momentId,
                        authorId = comment.authorId,
                        authorFriendId = comment.authorFriendId,
                        authorName = comment.authorName,
                        content = comment.content,
                        timestamp = epochMillisToAppleSeconds(comment.timestamp),
                        parentCommentId = comment.parentCommentId
                    )
                },
                isAudienceRestricted = moment.isAudienceRestricted,
                allowedGroups = moment.allowedGroups,
                allowedFriendIds = moment.allowedFriendIds
            )
        },
        chatBackgrounds = friends.mapNotNull { friend -> friend.chatBackground?.let { friend.id to it.encodeBytes() } }.toMap(),
        signatures = runtime.signatures,
        socialRelationAxes = runtime.socialRelationAxes.mapValues { gson.toJsonTree(it.value) },
        socialRelationshipEpisodes = runtime.socialRelationshipEpisodes.mapValues { gson.toJsonTree(it.value) },
        socialWorldCandidates = runtime.socialWorldCandidates.map { gson.toJsonTree(it) },
        socialActionCandidates = runtime.socialActionCandidates.map { gson.toJsonTree(it) },
        socialWorldMisunderstandings = runtime.socialWorldMisunderstandings.mapValues { gson.toJsonTree(it.value) },
        socialNormDecisions = runtime.socialNormDecisions.map { gson.toJsonTree(it) },
        userRelationshipStates = runtime.userRelationshipStates.mapValues { gson.toJsonTree(it.value) },
        socialDebugTimeline = runtime.socialDebugTimeline.map { gson.toJsonTree(it) },
        socialSimulationEvaluation = runtime.socialSimulationEvaluation?.let { gson.toJsonTree(it) },
        socialCadenceTuningProfile = gson.toJsonTree(runtime.socialCadenceTuningProfile),
        socialWorldLastCandidateAt = runtime.socialWorldLastCandidateAt?.let(::epochMillisToAppleSeconds),
        socialWorldLastTickAt = runtime.socialWorldLastTickAt?.let(::epochMillisToAppleSeconds),
        socialMemoryFragments = runtime.socialMemoryFragments.map { gson.toJsonTree(it) },
        socialRelationshipNarratives = runtime.socialRelationshipNarratives.mapValues { gson.toJsonTree(it.value) },
        socialMisunderstandingCooldowns = runtime.socialMisunderstandingCooldowns.mapValues { gson.toJsonTree(it.value) },
        socialRelationshipArcs = runtime.socialRelationshipArcs.mapValues { gson.toJsonTree(it.value) },
        socialPerceptionRecords = runtime.socialPerceptionRecords.map { gson.toJsonTree(it) },
        socialMemoryLastConsolidatedAt = runtime.socialMemoryLastConsolidatedAt?.let(::epochMillisToAppleSeconds),
        privateBeliefExchanges = runtime.privateBeliefExchanges.map { gson.toJsonTree(it) },
        privateBeliefLastExchangeAt = runtime.privateBeliefLastExchangeAt?.let(::epochMillisToAppleSeconds),
        trustDisclosureBoundaries = runtime.trustDisclosureBoundaries.mapValues { gson.toJsonTree(it.value) },
        repairIntentions = runtime.repairIntentions.map { gson.toJsonTree(it) },
        repairDebts = runtime.repairDebts.mapValues { gson.toJsonTree(it.value) },
        userProfile = BackupUserProfileDto.fromDomain(snapshot.userProfile),
        backupDate = epochMillisToAppleSeconds(now),
        groups = dao.observeGroups().first().map { it.name }
    )
    // decodeBackupPayload accepts only this appId and a non-null payload. The payload is the DTO
    // already serialized to text, so the file holds it as one escaped JSON string inside the
    // envelope, and a restore needs a second fromJson to read it.
    val envelope = BackupEnvelope(
        appId = ProductRegistry.confession.appId,
        schemaVersion = ProductRegistry.confession.backupSchemaVersion,
        createdAt = Instant.ofEpochMilli(now).toString(),
        payloadFormat = "json",
        payload = gson.toJson(payload)
    )
    // A null stream raises an error, as in importBackup.
    val output = resolver.openOutputStream(uri) ?: error("Unable to write backup file")
    // The envelope is serialized to a single string and written as UTF-8 bytes in one write. use
    // closes the stream whether the write succeeds or throws, and any exception still reaches the
    // caller.
    output.use { it.write(gson.toJson(envelope).encodeToByteArray()) }
}
