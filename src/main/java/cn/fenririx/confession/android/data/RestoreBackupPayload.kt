package cn.fenririx.confession.android.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Replaces the local friends, groups, chats and moments with the payload's in one Room
 * transaction, then the profile and the runtime fields the payload holds. Backup times are Apple
 * reference-date seconds; a missing creation time becomes now.
 */
internal suspend fun ConfessionRepository.restoreBackupPayload(payload: BackupPayloadDto) = withContext(Dispatchers.IO) {
    val now = System.currentTimeMillis()
    val chatBackgrounds = payload.chatBackgrounds.orEmpty()
    val lastReadMessageTime = payload.lastReadMessageTime.orEmpty()
    val lastReadGroupMessageTime = payload.lastReadGroupMessageTime.orEmpty()
    val friends = payload.friends.orEmpty().map { dto ->
        Friend(
            id = dto.id,
            name = dto.name,
            avatar = dto.avatar?.let(::decodeBackupImageBytes),
            gender = Gender.fromRaw(dto.gender),
            profession = dto.profession.orEmpty(),
            personality = dto.personality.orEmpty(),
            relationship = dto.relationship.orEmpty(),
            prototype = dto.prototype,
            customPrompt = dto.customPrompt,
            voiceIdentifier = dto.voiceIdentifier,
            initialIntimacy = dto.initialIntimacy ?: 0,
            group = dto.group,
            isPinned = dto.isPinned ?: false,
            isMuted = dto.isMuted ?: false,
            createdAt = dto.createdAt?.let(::appleSecondsToEpochMillis) ?: now,
            dynamicPersonality = dto.dynamicPersonality,
            dynamicCustomPrompt = dto.dynamicCustomPrompt,
            dynamicStoryline = dto.dynamicStoryline,
            lastPersonalityUpdate = dto.lastPersonalityUpdate?.let(::appleSecondsToEpochMillis),
            personaProfileJson = dto.personaProfile?.takeUnless { it.isJsonNull }?.toString(),
            cloneProfileJson = dto.cloneProfile?.takeUnless { it.isJsonNull }?.toString(),
            sourceType = dto.sourceType,
            chatBackground = chatBackgrounds[dto.id]?.let(::decodeBackupImageBytes),
            lastReadMessageAt = lastReadMessageTime[dto.id]?.let(::appleSecondsToEpochMillis)
        )
    }
    // The backup lists groups in display order, newest first, so earlier names get later times.
    val groups = payload.groups.orEmpty().distinct().mapIndexed { index, name ->
        FriendGroupEntity(name = name, createdAt = now - index)
    }
    val messages = payload.messages.orEmpty().flatMap { (friendId, items) ->
        items.map { dto ->
            Message(
                id = dto.id,
                friendId = friendId,
                content = dto.content,
                isUser = dto.isUser,
                timestamp = dto.timestamp?.let(::appleSecondsToEpochMillis) ?: now,
                imageData = dto.imageData?.let(::decodeBackupImageBytes)
            )
        }
    }
    val groupChats = payload.groupChats.orEmpty().map { dto ->
        GroupChat(
            id = dto.id,
            name = dto.name,
            memberIds = dto.memberIds.orEmpty(),
            isMuted = dto.isMuted ?: false,
            createdAt = dto.createdAt?.let(::appleSecondsToEpochMillis) ?: now,
            lastReadMessageAt = lastReadGroupMessageTime[dto.id]?.let(::appleSecondsToEpochMillis)
        )
    }
    val groupMessages = payload.groupMessages.orEmpty().flatMap { (groupChatId, items) ->
        items.map { dto ->
            GroupMessage(
                id = dto.id,
                groupChatId = groupChatId,
                content = dto.content,
                isUser = dto.isUser,
                senderId = dto.senderId,
                senderName = dto.senderName,
                timestamp = dto.timestamp?.let(::appleSecondsToEpochMillis) ?: now,
                imageData = dto.imageData?.let(::decodeBackupImageBytes)
            )
        }
    }
    val moments = payload.moments.orEmpty().map { dto ->
        Moment(
            id = dto.id,
            authorId = dto.friendId,
            content = dto.content,
            timestamp = dto.timestamp?.let(::appleSecondsToEpochMillis) ?: now,
            imageData = dto.imageData?.let(::decodeBackupImageBytes),
            likes = dto.likes.orEmpty().toSet(),
            dislikes = dto.dislikes.orEmpty().toSet(),
            comments = dto.comments.orEmpty().map { comment ->
                Comment(
                    id = comment.id,
                    momentId = comment.momentId,
                    authorId = comment.authorId,
                    authorFriendId = comment.authorFriendId,
                    authorName = comment.authorName,
                    content = comment.content,
                    timestamp = comment.timestamp?.let(::appleSecondsToEpochMillis) ?: now,
                    parentCommentId = comment.parentCommentId
                )
            },
            isAudienceRestricted = dto.isAudienceRestricted ?: false,
            allowedGroups = dto.allowedGroups.orEmpty(),
            allowedFriendIds = dto.allowedFriendIds.orEmpty()
        )
    }
    dao.replaceAll(
        friends = friends.map { it.toEntity(gson) },
        groups = groups,
        directMessages = messages.map { it.toEntity(gson) },
        groupChats = groupChats.map { it.toEntity(gson) },
        groupMessages = groupMessages.map { it.toEntity(gson) },
        moments = moments.map { it.toEntity(gson) },
    )
    payload.userProfile?.let { profile -> preferences.updateUserProfile { profile.toDomain() } }
    preferences.updateRuntime { runtime ->
        runtime.copy(
            friendIntimacy = payload.friendIntimacy.orEmpty(),
            friendPersonaCoresJson = payload.friendPersonaCores.orEmpty().mapValues { it.value.toString() },
            friendRelationshipStatesJson = payload.friendRelationshipStates.orEmpty().mapValues { it.value.toString() },
            friendRuntimeStatesJson = payload.friendRuntimeStates.orEmpty().mapValues { it.value.toString() },
            friendMindStates = payload.friendMindStates.orEmpty().mapValues { gson.fromJson(it.value, MindStateV2::class.java) },
            friendSocialStyleProfiles = payload.friendSocialStyleProfiles.orEmpty().mapValues { gson.fromJson(it.value, SocialStyleProfile::class.java) },
            friendPersonaMemoriesJson = payload.friendPersonaMemories.orEmpty().mapValues { it.value.toString() },
            friendCloneProfilesJson = payload.friendCloneProfiles.orEmpty().mapValues { it.value.toString() },
            friendChatMemoryZh = payload.friendChatMemoryZh.orEmpty(),
            friendChatMemoryEn = payload.friendChatMemoryEn.orEmpty(),
            friendMoods = payload.friendMoods.orEmpty().mapValues { it.value.toDomain() },
            friendDiaries = payload.friendDiaries.orEmpty().mapValues { it.value.toDomain() },
            signatures = payload.signatures.orEmpty(),
            lastActiveChatTime = payload.lastActiveChatTime.orEmpty().mapValues { appleSecondsToEpochMillis(it.value) },
            lastDailyMomentTime = payload.lastDailyMomentTime.orEmpty().mapValues { appleSecondsToEpochMillis(it.value) },
            lastGroupChatDiscussionTime = payload.lastGroupChatDiscussionTime.orEmpty().mapValues { appleSecondsToEpochMillis(it.value) },
            lastAutoMomentTime = payload.lastAutoMomentTime?.let(::appleSecondsToEpochMillis),
            socialRelationAxes = payload.socialRelationAxes.orEmpty().mapValues { gson.fromJson(it.value, SocialRelationAxes::class.java) },
            socialRelationshipEpisodes = payload.socialRelationshipEpisodes.orEmpty().mapValues { entry ->
                entry.value.asJsonArray.map { gson.fromJson(it, RelationshipEpisode::class.java) }
            },
            socialWorldCandidates = payload.socialWorldCandidates.orEmpty().map { gson.fromJson(it, SocialWorldCandidate::class.java) },
            socialActionCandidates = payload.socialActionCandidates.orEmpty().map { gson.fromJson(it, SocialActionCandidate::class.java) },
            socialWorldMisunderstandings = payload.socialWorldMisunderstandings.orEmpty().mapValues { gson.fromJson(it.value, SocialWorldMisunderstanding::class.java) },
            socialNormDecisions = payload.socialNormDecisions.orEmpty().map { gson.fromJson(it, SocialNormDecision::class.java) },
            userRelationshipStates = payload.userRelationshipStates.orEmpty().mapValues { gson.fromJson(it.value, UserAIRelationshipState::class.java) },
            socialDebugTimeline = payload.socialDebugTimeline.orEmpty().map { gson.fromJson(it, SocialDebugTimelineEntry::class.java) },
            socialSimulationEvaluation = payload.socialSimulationEvaluation?.let { gson.fromJson(it, SocialSimulationEvaluation::class.java) },
            socialCadenceTuningProfile = payload.socialCadenceTuningProfile?.let { gson.fromJson(it, SocialCadenceTuningProfile::class.java) }
                ?: runtime.socialCadenceTuningProfile,
            socialWorldLastCandidateAt = payload.socialWorldLastCandidateAt?.let(::appleSecondsToEpochMillis),
            socialWorldLastTickAt = payload.socialWorldLastTickAt?.let(::appleSecondsToEpochMillis),
            socialMemoryFragments = payload.socialMemoryFragments.orEmpty().map { gson.fromJson(it, RelationshipMemoryFragment::class.java) },
            socialRelationshipNarratives = payload.socialRelationshipNarratives.orEmpty().mapValues { gson.fromJson(it.value, SocialRelationshipNarrative::class.java) },
            socialMisunderstandingCooldowns = payload.socialMisunderstandingCooldowns.orEmpty().mapValues { gson.fromJson(it.value, SocialMisunderstandingCooldown::class.java) },
            socialRelationshipArcs = payload.socialRelationshipArcs.orEmpty().mapValues { gson.fromJson(it.value, SocialRelationshipArc::class.java) },
            socialPerceptionRecords = payload.socialPerceptionRecords.orEmpty().map { gson.fromJson(it, SocialPerceptionRecord::class.java) },
            socialMemoryLastConsolidatedAt = payload.socialMemoryLastConsolidatedAt?.let(::appleSecondsToEpochMillis),
            privateBeliefExchanges = payload.privateBeliefExchanges.orEmpty().map { gson.fromJson(it, PrivateBeliefExchange::class.java) },
            privateBeliefLastExchangeAt = payload.privateBeliefLastExchangeAt?.let(::appleSecondsToEpochMillis),
            trustDisclosureBoundaries = payload.trustDisclosureBoundaries.orEmpty().mapValues { gson.fromJson(it.value, TrustDisclosureBoundary::class.java) },
            repairIntentions = payload.repairIntentions.orEmpty().map { gson.fromJson(it, RepairIntention::class.java) },
            repairDebts = payload.repairDebts.orEmpty().mapValues { gson.fromJson(it.value, RepairDebtState::class.java) },
        )
    }
}
