/*
 * Reads the friend, token, preferences snapshot and recent chat before anything is written, then
 * stores the user's message and chat time, calls the model, applies the returned wallet snapshot
 * and stores the reply bubbles. Everything runs on the IO dispatcher. If the model call throws,
 * the user's message and chat time stay stored with no reply.
 */
package cn.fenririx.confession.android.data

import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Stores the user's message, asks the model for the friend's reply (the recent chat as context, an
 * attached image as a vision image) and stores the reply bubbles. Their timestamps are after the
 * friend's lastReadMessageAt, so they stay unread until markFriendRead.
 */
internal suspend fun ConfessionRepository.sendDirectMessage(friendId: String, text: String, imageData: ByteArray?) = withContext(Dispatchers.IO) {
    val trimmed = text.trim()
    // Whitespace-only text counts as empty, so it needs an image to go through.
    if (trimmed.isEmpty() && imageData == null) return@withContext
    val friend = dao.getFriend(friendId)?.let(::friendFromEntity) ?: throw ApiException(404, "Friend not found")
    val token = requireToken()
    val snapshot = preferences.snapshot()
    // Read before the new message is stored, so that message is appended once below rather than
    // appearing twice in the context.
    val history = dao.observeDirectMessages(friendId).first().takeLast(20)
    val sentAt = System.currentTimeMillis()
    dao.upsertDirectMessage(
        Message(friendId = friendId, content = trimmed, isUser = true, timestamp = sentAt, imageData = imageData).toEntity(gson)
    )
    preferences.updateRuntime { it.copy(lastUserChatTime = it.lastUserChatTime + (friendId to sentAt)) }

    // Uses the snapshot taken before the runtime update, falling back to the friend's initial
    // intimacy.
    val intimacy = snapshot.runtime.friendIntimacy[friendId] ?: friend.initialIntimacy
    val systemPrompt = buildFriendSystemPrompt(
        friend,
        intimacy,
        "Reply to the user in your private chat: short, natural chat messages, no speaker label.",
        snapshot.appLanguage,
        snapshot.runtime
    )
    // Blank messages, such as image-only ones, are left out of the context. For an image with no
    // text, the final user turn is empty and the image travels only through the vision list.
    val conversation = history
        .filter { it.content.isNotBlank() }
        .map { (if (it.isUser) "user" else "assistant") to it.content } + ("user" to trimmed)
    val (reply, wallet) = localizedAiChat(
        token,
        systemPrompt,
        conversation,
        snapshot.appLanguage,
        480,
        listOfNotNull(imageData?.let { Base64.encodeToString(it, Base64.NO_WRAP) })
    )
    applyWalletSnapshotForToken(token, wallet)
    val repliedAt = System.currentTimeMillis()
    // Adding the index gives each bubble its own rising timestamp: three bubbles get repliedAt,
    // repliedAt + 1 and repliedAt + 2.
    directChatBubblesFromResponse(reply, trimmed, friend).forEachIndexed { index, bubble ->
        dao.upsertDirectMessage(
            Message(friendId = friendId, content = bubble, isUser = false, timestamp = repliedAt + index).toEntity(gson)
        )
    }
}
