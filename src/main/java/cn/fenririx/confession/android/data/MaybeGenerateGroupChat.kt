package cn.fenririx.confession.android.data

import kotlinx.coroutines.flow.first

/**
 * Background step: at most one member speaks up in at most one group chat. A group qualifies once
 * its last discussion is older than the group-chat delay; its best-scoring unmuted member speaks when
 * the group-chat score is eligible. The score's continuity is the user's messages there within the
 * freshness window, so quiet groups stay quiet. The message is stored unread and notified unless the
 * group is muted.
 */
internal suspend fun ConfessionRepository.maybeGenerateGroupChat(nowMillis: Long) {
    val snapshot = preferences.snapshot()
    val runtime = snapshot.runtime
    val friends = dao.listFriends().map(::friendFromEntity)
    val groupMessages = dao.listAllGroupMessages()
    val (group, speaker) = dao.listAllGroupChats()
        .map(::groupChatFromEntity)
        .filter { nowMillis - (runtime.lastGroupChatDiscussionTime[it.id] ?: 0L) >= LifeExpressionCadence.groupChatDelayAfterBeatMillis }
        .mapNotNull { group ->
            val continuity = groupMessages.count {
                it.groupChatId == group.id && it.isUser && nowMillis - it.timestamp <= LifeExpressionCadence.groupChatFreshnessWindowMillis
            }
            friends
                .filter { it.id in group.memberIds && !it.isMuted }
                .map { member ->
                    Triple(
                        group,
                        member,
                        LifeExpressionCadence.groupChatScore(
                            shareability = runtime.friendMoods[member.id]?.intensity ?: 50,
                            groupTalkDrive = personaPsychologyForFriend(member, snapshot.appLanguage).affiliationDrive,
                            continuityScore = continuity
                        )
                    )
                }
                .maxByOrNull { it.third }
        }
        .filter { LifeExpressionCadence.isEligible(it.third, LifeExpressionChannel.GroupChat) }
        .maxByOrNull { it.third }
        ?.let { it.first to it.second }
        ?: return
    val token = requireToken()
    val members = friends.filter { it.id in group.memberIds }
    val transcript = dao.observeGroupMessages(group.id).first().takeLast(20).map(::groupMessageFromEntity)
    val cue = "Continue the group conversation naturally as ${speaker.name}, picking up on what was said."
    val messages = generateGroupMemberReply(token, group, speaker, members, transcript, cue, snapshot)
    if (messages.isEmpty()) return
    preferences.updateRuntime {
        it.copy(lastGroupChatDiscussionTime = it.lastGroupChatDiscussionTime + (group.id to nowMillis))
    }
    if (!group.isMuted) {
        notificationHelper.notifyIncoming("group:${group.id}", group.name, "${speaker.name}: ${messages.joinToString("\n") { it.content }}")
    }
}
