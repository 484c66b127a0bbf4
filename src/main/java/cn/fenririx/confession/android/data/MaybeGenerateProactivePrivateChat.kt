/*
 * A timed check hands a scoring closure (intimacy, affiliation drive, mood intensity) to
 * selectProactivePrivateChatCandidate, then sends the chosen friend's recent chat and a persona
 * system prompt through localizedAiChat and splits the reply into bubbles. The wallet is applied
 * right after the call; the runtime counters change only once the bubbles are stored, and an empty
 * bubble list ends the step without storing, counting or notifying.
 */
package cn.fenririx.confession.android.data

import kotlinx.coroutines.flow.first

/**
 * Background step: the engine picks at most one friend to message the user first (daily limit,
 * global gap, user-chat cooldown, eligible private-chat score). The friend's message is generated,
 * stored unread, counted in the runtime and notified unless the friend is muted.
 */
internal suspend fun ConfessionRepository.maybeGenerateProactivePrivateChat(nowMillis: Long) {
    val snapshot = preferences.snapshot()
    val runtime = snapshot.runtime
    val friends = dao.listFriends().map(::friendFromEntity)
    val friend = selectProactivePrivateChatCandidate(friends, runtime, nowMillis) { candidate ->
        val score = LifeExpressionCadence.privateChatScore(
            trust = runtime.friendIntimacy[candidate.id] ?: candidate.initialIntimacy,
            socialNeed = personaPsychologyForFriend(candidate, snapshot.appLanguage).affiliationDrive,
            intensity = runtime.friendMoods[candidate.id]?.intensity ?: 50
        )
        // An ineligible friend is reported with score 0 instead of its raw score.
        if (LifeExpressionCadence.isEligible(score, LifeExpressionChannel.PrivateChat)) score else 0
    } ?: return
    val token = requireToken()
    // first() takes the flow's current message list once, and only its last 20 messages are used.
    val history = dao.observeDirectMessages(friend.id).first().takeLast(20)
    val instruction = "Message the user first, unprompted, in your private chat: one or two short casual lines about something on your mind right now. No speaker label, no generic greeting questions."
    val intimacy = runtime.friendIntimacy[friend.id] ?: friend.initialIntimacy
    val systemPrompt = buildFriendSystemPrompt(friend, intimacy, instruction, snapshot.appLanguage, runtime)
    // Blank messages are dropped, and the instruction closes the conversation as the last user
    // turn.
    val conversation = history
        .filter { it.content.isNotBlank() }
        .map { (if (it.isUser) "user" else "assistant") to it.content } + ("user" to instruction)
    val (reply, wallet) = localizedAiChat(token, systemPrompt, conversation, snapshot.appLanguage, 240)
    applyWalletSnapshotForToken(token, wallet)
    val bubbles = proactivePrivateChatBubblesFromCandidate(
        candidateText = reply,
        recentAiTexts = history.filterNot { it.isUser }.map { it.content },
        fallbackText = ""
    )
    if (bubbles.isEmpty()) return
    // Each bubble gets sentAt plus its index, e.g. three bubbles at 1000, 1001 and 1002 ms, so
    // they keep their order.
    val sentAt = System.currentTimeMillis()
    bubbles.forEachIndexed { index, bubble ->
        dao.upsertDirectMessage(
            Message(friendId = friend.id, content = bubble, isUser = false, timestamp = sentAt + index).toEntity(gson)
        )
    }
    // The counters record nowMillis, the time of the check, not sentAt; incrementedDailyCounts
    // starts them over when the tracked day has changed.
    preferences.updateRuntime {
        it.copy(
            globalLastActiveChatTime = nowMillis,
            lastActiveChatTime = it.lastActiveChatTime + (friend.id to nowMillis),
            activeChatCountToday = incrementedDailyCounts(it.activeChatCountToday, it.activeChatCountTrackDate, friend.id, nowMillis),
            activeChatCountTrackDate = nowMillis
        )
    }
    // A muted friend's message is still stored and counted, just not notified; the friend:id key
    // replaces that friend's previous notification.
    if (!friend.isMuted) notificationHelper.notifyIncoming("friend:${friend.id}", friend.name, bubbles.joinToString("\n"))
}
