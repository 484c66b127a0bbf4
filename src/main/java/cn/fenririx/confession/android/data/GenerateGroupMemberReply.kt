package cn.fenririx.confession.android.data

/**
 * Asks the model for the speaker's next turn in the group chat (the transcript as context, other
 * senders' lines as "Name: text") and stores it as the speaker's bubbles, which stay unread until
 * markGroupRead. Returns the stored messages.
 */
internal suspend fun ConfessionRepository.generateGroupMemberReply(
    token: String,
    group: GroupChat,
    speaker: Friend,
    members: List<Friend>,
    transcript: List<GroupMessage>,
    cue: String,
    snapshot: AppPreferencesSnapshot,
    visionImages: List<String> = emptyList()
): List<GroupMessage> {
    val intimacy = snapshot.runtime.friendIntimacy[speaker.id] ?: speaker.initialIntimacy
    val others = (members.filterNot { it.id == speaker.id }.map { it.name } + snapshot.userProfile.nickname).joinToString(", ")
    val systemPrompt = buildFriendSystemPrompt(
        speaker,
        intimacy,
        "You are in the group chat \"${group.name}\" with $others. Write only ${speaker.name}'s next message: short, natural, no speaker label.",
        snapshot.appLanguage,
        snapshot.runtime
    )
    val turns = transcript
        .filter { it.content.isNotBlank() }
        .map { if (!it.isUser && it.senderId == speaker.id) "assistant" to it.content else "user" to "${it.senderName}: ${it.content}" }
    val conversation = if (turns.lastOrNull()?.first == "user") turns else turns + ("user" to cue)
    val (reply, wallet) = localizedAiChat(token, systemPrompt, conversation, snapshot.appLanguage, 320, visionImages)
    applyWalletSnapshotForToken(token, wallet)
    val repliedAt = System.currentTimeMillis()
    val messages = groupChatBubblesFromResponse(reply, cue, speaker).mapIndexed { index, bubble ->
        GroupMessage(
            groupChatId = group.id,
            content = bubble,
            isUser = false,
            senderId = speaker.id,
            senderName = speaker.name,
            timestamp = repliedAt + index
        )
    }
    messages.forEach { dao.upsertGroupMessage(it.toEntity(gson)) }
    return messages
}
