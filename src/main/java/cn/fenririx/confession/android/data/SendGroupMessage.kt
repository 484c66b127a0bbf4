/*
 * Resolves the group's members from the stored friends, snapshots preferences and the last 20
 * messages, stores the user's message and then grows a transcript one member reply at a time. Each
 * reply is added to the transcript before the next member is asked.
 */
package cn.fenririx.confession.android.data

import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Stores the user's message, then each member friend answers in turn (in the group's member order),
 * seeing the replies before theirs. The replies stay unread until markGroupRead.
 */
internal suspend fun ConfessionRepository.sendGroupMessage(groupId: String, text: String, imageData: ByteArray?) = withContext(Dispatchers.IO) {
    val trimmed = text.trim()
    if (trimmed.isEmpty() && imageData == null) return@withContext
    val group = dao.getGroupChat(groupId)?.let(::groupChatFromEntity) ?: throw ApiException(404, "Group chat not found")
    val friends = dao.listFriends().map(::friendFromEntity)
    // Member ids with no stored friend are skipped, and the group's order is kept.
    val members = group.memberIds.mapNotNull { id -> friends.firstOrNull { it.id == id } }
    val token = requireToken()
    val snapshot = preferences.snapshot()
    val userMessage = GroupMessage(
        groupChatId = groupId,
        content = trimmed,
        isUser = true,
        senderId = snapshot.userProfile.userId,
        senderName = snapshot.userProfile.nickname,
        imageData = imageData
    )
    // Read before the user's message is stored, so that message is added once, by hand, on the
    // next lines.
    var transcript = dao.observeGroupMessages(groupId).first().takeLast(20).map(::groupMessageFromEntity)
    dao.upsertGroupMessage(userMessage.toEntity(gson))
    transcript = transcript + userMessage
    val visionImages = listOfNotNull(imageData?.let { Base64.encodeToString(it, Base64.NO_WRAP) })
    // Every member gets the same vision images and the same snapshot, but a transcript that
    // already holds the replies before theirs.
    members.forEach { member ->
        transcript = transcript + generateGroupMemberReply(token, group, member, members, transcript, trimmed, snapshot, visionImages)
    }
}
