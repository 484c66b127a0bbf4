/*
 * Each selector filters the friend list, scores or ranks the survivors, and sorts them with
 * lowercased name, then id, as final tie-breaks, so equal inputs always give the same pick.
 * Private-chat and persona fallback selection read the same per-friend active-chat counts and
 * user-chat cooldown from RuntimeMetadata, so both skip friends at two or more that day. None of
 * these functions update runtime, so repeated calls with unchanged inputs return the same result.
 */
package cn.fenririx.confession.android.data

// Selectors that choose a friend or friends for proactive private chats, automatic moments and persona fallback
// chats, applying daily counts, cooldowns and score ordering.
fun selectProactivePrivateChatCandidate(friends: List<Friend>, runtime: RuntimeMetadata, nowMillis: Long = System.currentTimeMillis(), scoreForFriend: (Friend) -> Int): Friend? {
    val lastGlobalMillis = runtime.globalLastActiveChatTime
    // A global gap applies across all friends: a recent proactive chat blocks every candidate,
    // while a null time skips the check.
    if (lastGlobalMillis != null && nowMillis - lastGlobalMillis < LifeExpressionCadence.minimumGlobalPrivateChatGapMillis) return null
    val countsByFriend = dailyCountsFor(runtime.activeChatCountToday, runtime.activeChatCountTrackDate, nowMillis)
    // With a user chat at t, the friend is excluded until now reaches t plus base plus buffer; a
    // null time never excludes.
    val cooldown = LifeExpressionCadence.activeChatRecentUserCooldownMillis + LifeExpressionCadence.activeChatRecentUserCooldownBufferMillis
    // Only positive scores qualify, so a score of zero or less removes a friend; the highest score
    // wins.
    return friends.asSequence()
        .filterNot { it.isMuted || it.isRelationHidden || it.role?.contains("群") == true || it.chatMode != "private" }
        .filter { (countsByFriend[it.id] ?: 0) < 2 }
        .filter { val lastUserMillis = runtime.lastUserChatTime[it.id]; lastUserMillis == null || nowMillis - lastUserMillis >= cooldown }
        .map { friend -> friend to scoreForFriend(friend) }
        .filter { it.second > 0 }
        .sortedWith(compareByDescending<Pair<Friend, Int>> { it.second }.thenBy { it.first.name.lowercase() }.thenBy { it.first.id })
        .firstOrNull()?.first
}

fun selectAutoMomentCandidates(friends: List<Friend>, runtime: RuntimeMetadata, nowMillis: Long = System.currentTimeMillis(), limit: Int, scoreForFriend: (Friend) -> Int, canPublishForFriend: (Friend) -> Boolean = { true }): List<Friend> {
    // A non-positive limit returns before counts are read or any callback runs.
    if (limit <= 0) return emptyList()
    val countsByFriend = dailyCountsFor(runtime.autoMomentCountToday, runtime.autoMomentCountTrackDate, nowMillis)
    // Unlike private chat, pinned friends and group-session ids are excluded, but hidden relations
    // and chat mode are not checked; canPublishForFriend runs before scoring, so rejected friends
    // are never scored.
    return friends.asSequence()
        .filterNot { it.isMuted || it.id == "sys" || it.pinned || it.role?.contains("群") == true || it.id.startsWith("session-group-") }
        .filter { (countsByFriend[it.id] ?: 0) < 2 }
        .filter(canPublishForFriend)
        .map { friend -> friend to scoreForFriend(friend) }
        .filter { it.second > 0 }
        .sortedWith(compareByDescending<Pair<Friend, Int>> { it.second }.thenBy { it.first.name.lowercase() }.thenBy { it.first.id })
        .take(limit)
        .map { it.first }
        .toList()
}

fun selectPersonaFallbackActiveChatCandidate(friends: List<Friend>, runtime: RuntimeMetadata, nowMillis: Long = System.currentTimeMillis(), hasAnyActiveRun: Boolean, duePrivateChatCount: Int, duePrivateChatFriendIds: Set<String>, socialNeedForFriend: (Friend) -> Int, trustForFriend: (Friend) -> Int): Friend? {
    if (hasAnyActiveRun || !LifeExpressionCadence.canUsePersonaFallbackActiveChat(duePrivateChatCount, runtime.globalLastActiveChatTime, nowMillis)) return null
    val countsByFriend = dailyCountsFor(runtime.activeChatCountToday, runtime.activeChatCountTrackDate, nowMillis)
    val cooldown = LifeExpressionCadence.activeChatRecentUserCooldownMillis + LifeExpressionCadence.activeChatRecentUserCooldownBufferMillis
    // Friends already due a private chat are skipped, and no score filter applies. A friend never
    // proactively chatted gets Long.MIN_VALUE and sorts first; otherwise the oldest last chat
    // wins, then higher social need, then higher trust.
    return friends.asSequence()
        .filterNot { it.isMuted || it.isRelationHidden || it.id == "sys" || it.role?.contains("群") == true || it.chatMode != "private" }
        .filter { it.id !in duePrivateChatFriendIds }
        .filter { (countsByFriend[it.id] ?: 0) < 2 }
        .filter { val lastUserMillis = runtime.lastUserChatTime[it.id]; lastUserMillis == null || nowMillis - lastUserMillis >= cooldown }
        .map { PersonaFallbackActiveChatCandidateScore(it, runtime.lastActiveChatTime[it.id] ?: Long.MIN_VALUE, socialNeedForFriend(it), trustForFriend(it)) }
        .sortedWith(compareBy<PersonaFallbackActiveChatCandidateScore> { it.lastActiveChatAtMillis }.thenByDescending { it.socialNeed }.thenByDescending { it.trust }.thenBy { it.friend.name.lowercase() }.thenBy { it.friend.id })
        .firstOrNull()?.friend
}

fun canUsePersonaFallbackMoment(dueLifeMomentCount: Int, lastAutoMomentAtMillis: Long?, nowMillis: Long): Boolean {
    // Any due life moment blocks the fallback; with last moment at t and gap G, now t+G returns
    // true.
    if (dueLifeMomentCount > 0) return false
    return if (lastAutoMomentAtMillis == null) true else nowMillis - lastAutoMomentAtMillis >= LifeExpressionCadence.personaFallbackMomentGapMillis
}
