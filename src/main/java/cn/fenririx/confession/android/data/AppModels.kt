/*
 * Chooses which language variant of a diary entry to display, trims moment audience lists, and
 * prunes runtime metadata when a group chat or friend is deleted. The display helpers try the
 * requested language first, then the other one, and filter each candidate through DiaryTextPolicy.
 * The removal and rename helpers return their input unchanged when the target id is blank or
 * absent, and otherwise return a copy. Friend deletion drops per-friend map keys and filters
 * record collections using private predicates that check direct id fields and '|'-separated pair
 * keys.
 */
package cn.fenririx.confession.android.data

internal const val DEFAULT_USER_PROFILE_ID = "android-local-self"

/**
 * For a normalized code of "zh", rewrittenDiary is preferred and rewrittenDiaryEnglish is the
 * fallback; every other code reverses that order. Each candidate is trimmed and must be non-blank
 * and pass isDisplayCompatible against the original languageCode, not the normalized one. The
 * first candidate that passes is returned trimmed, and null is returned when neither passes.
 */
internal fun DiaryEntry.displayRewrittenDiary(languageCode: String): String? {
    val displayText = normalizeAppLanguageCode(languageCode)
    // For example, with "zh" and a rewrittenDiary of "  ", the blank primary is rejected and the
    // English text is returned only if it is compatible with "zh".
    val primary = if (displayText == "zh") rewrittenDiary else rewrittenDiaryEnglish
    val secondary = if (displayText == "zh") rewrittenDiaryEnglish else rewrittenDiary
    primary
        ?.trim()
        ?.takeIf { it.isNotBlank() && DiaryTextPolicy.isDisplayCompatible(it, languageCode) }
        ?.let { return it }
    secondary
        ?.trim()
        ?.takeIf { it.isNotBlank() && DiaryTextPolicy.isDisplayCompatible(it, languageCode) }
        ?.let { return it }
    return null
}

internal fun DiaryEntry.displayEvents(languageCode: String): List<String> {
    // A usable rewritten diary replaces the whole event list and is returned as a single-element
    // list.
    displayRewrittenDiary(languageCode)?.let { return listOf(it) }
    // Entries built only from beats (no social events) have no displayable event lines.
    if (sourceBeatIds.isNotEmpty() && sourceSocialEventIds.isEmpty()) return emptyList()
    // The fallback to the other language applies to the whole list and only when the preferred
    // list is empty. It never mixes items from both lists.
    val preferred = if (normalizeAppLanguageCode(languageCode) == "zh") {
        events.ifEmpty { eventsEnglish }
    } else {
        eventsEnglish.ifEmpty { events }
    }
    // Each event goes through rawDisplayEvent, and null results are dropped. The remaining events
    // are then checked for compatibility and blankness. Source order is preserved, and the result
    // may be empty.
    return preferred
        .mapNotNull { DiaryTextPolicy.rawDisplayEvent(it, languageCode) }
        .filter { DiaryTextPolicy.isDisplayCompatible(it, languageCode) }
        .filter { it.isNotBlank() }
}

/**
 * Matching uses the exact trimmed name. Because distinct runs on the remaining list, any other
 * duplicate names are collapsed at the same time.
 */
internal fun removeMomentAudienceGroup(moment: Moment, groupName: String): Moment {
    val target = groupName.trim()
    if (target.isBlank() || target !in moment.allowedGroups) return moment
    return moment.copy(allowedGroups = moment.allowedGroups.filterNot { it == target }.distinct())
}

/**
 * This follows the same rules as group removal: a blank or absent trimmed id returns the moment
 * unchanged, and distinct collapses any remaining duplicate ids.
 */
internal fun removeMomentAudienceFriend(moment: Moment, friendId: String): Moment {
    val target = friendId.trim()
    if (target.isBlank() || target !in moment.allowedFriendIds) return moment
    return moment.copy(allowedFriendIds = moment.allowedFriendIds.filterNot { it == target }.distinct())
}

/**
 * Nothing changes when either name is blank, when the names are equal, or when the old name is
 * absent. Renaming onto an existing group merges the two: [a, b] with a→b maps to [b, b], and
 * distinct reduces that to [b].
 */
internal fun renameMomentAudienceGroup(moment: Moment, oldName: String, newName: String): Moment {
    val current = oldName.trim()
    val next = newName.trim()
    if (current.isBlank() || next.isBlank() || current == next || current !in moment.allowedGroups) return moment
    return moment.copy(
        allowedGroups = moment.allowedGroups
            .map { if (it == current) next else it }
            .distinct()
    )
}

/**
 * Only the discussion timestamp keyed by the chat id and the candidates tagged with that
 * groupChatId are removed. All other runtime fields are carried over unchanged.
 */
internal fun removeDeletedGroupChatRuntime(runtime: RuntimeMetadata, groupChatId: String): RuntimeMetadata {
    val targetGroupChatId = groupChatId.trim()
    if (targetGroupChatId.isBlank()) return runtime
    return runtime.copy(
        lastGroupChatDiscussionTime = runtime.lastGroupChatDiscussionTime - targetGroupChatId,
        socialWorldCandidates = runtime.socialWorldCandidates.filterNot {
            it.groupChatId == targetGroupChatId
        },
    )
}

/**
 * Maps keyed directly by friend id lose that key. Signatures are keyed as "friend_signature_" plus
 * the id. Pair-keyed and record collections drop any entry whose actor, target, observer, or other
 * participant field equals the id, or whose pair key contains it.
 */
internal fun removeDeletedFriendRuntime(runtime: RuntimeMetadata, friendId: String): RuntimeMetadata {
    val targetFriendId = friendId.trim()
    if (targetFriendId.isBlank()) return runtime
    return runtime.copy(
        friendIntimacy = runtime.friendIntimacy - targetFriendId,
        friendPersonaCoresJson = runtime.friendPersonaCoresJson - targetFriendId,
        friendRelationshipStatesJson = runtime.friendRelationshipStatesJson - targetFriendId,
        friendRuntimeStatesJson = runtime.friendRuntimeStatesJson - targetFriendId,
        friendMindStates = runtime.friendMindStates - targetFriendId,
        friendSocialStyleProfiles = runtime.friendSocialStyleProfiles - targetFriendId,
        friendPersonaMemoriesJson = runtime.friendPersonaMemoriesJson - targetFriendId,
        friendCloneProfilesJson = runtime.friendCloneProfilesJson - targetFriendId,
        friendChatMemoryZh = runtime.friendChatMemoryZh - targetFriendId,
        friendChatMemoryEn = runtime.friendChatMemoryEn - targetFriendId,
        friendMoods = runtime.friendMoods - targetFriendId,
        friendDiaries = runtime.friendDiaries - targetFriendId,
        signatures = runtime.signatures.filterKeys { it != "friend_signature_$targetFriendId" },
        lastActiveChatTime = runtime.lastActiveChatTime - targetFriendId,
        lastDailyMomentTime = runtime.lastDailyMomentTime - targetFriendId,
        lastUserChatTime = runtime.lastUserChatTime - targetFriendId,
        activeChatCountToday = runtime.activeChatCountToday - targetFriendId,
        autoMomentCountToday = runtime.autoMomentCountToday - targetFriendId,
        socialRelationAxes = runtime.socialRelationAxes.filterKeys { key ->
            !key.referencesDeletedSocialFriend(targetFriendId)
        },
        socialRelationshipEpisodes = runtime.socialRelationshipEpisodes.mapNotNull { (key, episodes) ->
            if (key.referencesDeletedSocialFriend(targetFriendId)) return@mapNotNull null
            // Episode lists under keys that do not name the friend can still contain episodes that
            // do, so they are filtered one by one.
            val nextEpisodes = episodes.filterNot { it.referencesDeletedFriend(targetFriendId) }
            // A key whose episodes all referenced the friend is dropped rather than kept with an
            // empty list.
            if (nextEpisodes.isEmpty()) null else key to nextEpisodes
        }.toMap(),
        socialWorldCandidates = runtime.socialWorldCandidates.filterNot { it.referencesDeletedFriend(targetFriendId) },
        socialActionCandidates = runtime.socialActionCandidates.filterNot { it.referencesDeletedFriend(targetFriendId) },
        socialWorldMisunderstandings = runtime.socialWorldMisunderstandings.filterValues {
            !it.referencesDeletedFriend(targetFriendId)
        },
        socialNormDecisions = runtime.socialNormDecisions.filterNot { it.referencesDeletedFriend(targetFriendId) },
        userRelationshipStates = runtime.userRelationshipStates - targetFriendId,
        socialDebugTimeline = runtime.socialDebugTimeline.filterNot { it.referencesDeletedFriend(targetFriendId) },
        socialMemoryFragments = runtime.socialMemoryFragments.filterNot {
            // Memory fragments carry no direct actor fields here, so they match on the pair key
            // only.
            it.pairKey.referencesDeletedSocialFriend(targetFriendId)
        },
        socialRelationshipNarratives = runtime.socialRelationshipNarratives.filterValues {
            !it.pairKey.referencesDeletedSocialFriend(targetFriendId)
        },
        socialMisunderstandingCooldowns = runtime.socialMisunderstandingCooldowns.filterValues {
            !it.pairKey.referencesDeletedSocialFriend(targetFriendId)
        },
        socialRelationshipArcs = runtime.socialRelationshipArcs.filterValues {
            !it.pairKey.referencesDeletedSocialFriend(targetFriendId)
        },
        socialPerceptionRecords = runtime.socialPerceptionRecords.filterNot { it.referencesDeletedFriend(targetFriendId) },
        privateBeliefExchanges = runtime.privateBeliefExchanges.filterNot { it.referencesDeletedFriend(targetFriendId) },
        trustDisclosureBoundaries = runtime.trustDisclosureBoundaries.filterValues {
            !it.referencesDeletedFriend(targetFriendId)
        },
        repairIntentions = runtime.repairIntentions.filterNot { it.referencesDeletedFriend(targetFriendId) },
        repairDebts = runtime.repairDebts.filterValues { !it.referencesDeletedFriend(targetFriendId) },
    )
}

// Pair keys are '|'-separated participant ids.
private fun String?.referencesDeletedSocialFriend(friendId: String): Boolean {
    // A null pair key never matches. Matching compares whole '|'-separated components: "f1|f12"
    // splits to [f1, f12], so deleting "f1" matches it but deleting "f" does not.
    val key = this ?: return false
    return key.split('|').contains(friendId)
}

/**
 * An episode matches when the friend is its actor, its target, or a participant in its pair key.
 */
private fun RelationshipEpisode.referencesDeletedFriend(friendId: String): Boolean =
    actorId == friendId || targetId == friendId || pairKey.referencesDeletedSocialFriend(friendId)

/**
 * World candidates also match on the witness and on any of their related pair keys. A candidate
 * that only mentions the friend in a related pair is still removed.
 */
private fun SocialWorldCandidate.referencesDeletedFriend(friendId: String): Boolean =
    actorId == friendId ||
        targetId == friendId ||
        witnessId == friendId ||
        pairKey.referencesDeletedSocialFriend(friendId) ||
        relatedPairKeys.any { it.referencesDeletedSocialFriend(friendId) }

private fun SocialActionCandidate.referencesDeletedFriend(friendId: String): Boolean =
    actorId == friendId || targetId == friendId || pairKey.referencesDeletedSocialFriend(friendId)

/**
 * Misunderstandings also check the witness, but they have no related-pair list to scan.
 */
private fun SocialWorldMisunderstanding.referencesDeletedFriend(friendId: String): Boolean =
    actorId == friendId ||
        targetId == friendId ||
        witnessId == friendId ||
        pairKey.referencesDeletedSocialFriend(friendId)

private fun SocialNormDecision.referencesDeletedFriend(friendId: String): Boolean =
    actorId == friendId || targetId == friendId || pairKey.referencesDeletedSocialFriend(friendId)

private fun SocialDebugTimelineEntry.referencesDeletedFriend(friendId: String): Boolean =
    actorId == friendId || targetId == friendId || pairKey.referencesDeletedSocialFriend(friendId)

/**
 * Perception records name only an observer, so the observer and the pair key are the only fields
 * checked.
 */
private fun SocialPerceptionRecord.referencesDeletedFriend(friendId: String): Boolean =
    observerId == friendId || pairKey.referencesDeletedSocialFriend(friendId)

/**
 * Belief exchanges match on the observer, the counterpart, or the pair key.
 */
private fun PrivateBeliefExchange.referencesDeletedFriend(friendId: String): Boolean =
    observerId == friendId || counterpartId == friendId || pairKey.referencesDeletedSocialFriend(friendId)

/**
 * Disclosure boundaries match when the friend is the source or the recipient, or appears in the
 * pair key.
 */
private fun TrustDisclosureBoundary.referencesDeletedFriend(friendId: String): Boolean =
    sourceId == friendId || recipientId == friendId || pairKey.referencesDeletedSocialFriend(friendId)

private fun RepairIntention.referencesDeletedFriend(friendId: String): Boolean =
    actorId == friendId || targetId == friendId || pairKey.referencesDeletedSocialFriend(friendId)

/**
 * Repair debts use the same actor, target, and pair-key test as repair intentions.
 */
private fun RepairDebtState.referencesDeletedFriend(friendId: String): Boolean =
    actorId == friendId || targetId == friendId || pairKey.referencesDeletedSocialFriend(friendId)
