package cn.fenririx.confession.android.data

import kotlinx.coroutines.flow.first

/**
 * Friends answer the user's comment: the friend whose comment it replies to, the moment's author
 * when that is a friend, and at most one more friend of the moment's audience chiming into the
 * thread (MomentInteractionPolicy.selectThreadInterjectorId, closest to the user first). Muted
 * friends stay quiet; with nobody to answer, no AI call is made.
 */
internal suspend fun ConfessionRepository.maybeGenerateMomentReply(moment: Moment, comment: Comment) {
    val friends = friendsFlow.first()
    val prefs = preferences.snapshot()
    val parentAuthorId = moment.comments.firstOrNull { it.id == comment.parentCommentId }?.authorFriendId
    val addressedIds = listOfNotNull(parentAuthorId, moment.authorId).distinct()
    val addressed = addressedIds.mapNotNull { id -> friends.firstOrNull { it.id == id && !it.isMuted } }
    val audience = moment.friendsAllowedToComment(friends)
    val interjectorId = MomentInteractionPolicy.selectThreadInterjectorId(
        candidates = audience,
        authorId = moment.authorId,
        existingCommenterIds = moment.comments.mapNotNull { it.authorFriendId }.toSet() + addressedIds,
    ) { friend -> prefs.runtime.friendIntimacy[friend.id] ?: friend.initialIntimacy }
    val responders = addressed + audience.filter { it.id == interjectorId }
    if (responders.isEmpty()) return
    val token = requireToken()
    val momentAuthorName = friends.firstOrNull { it.id == moment.authorId }?.name ?: prefs.userProfile.nickname
    responders.forEach { friend ->
        addFriendMomentComment(friend, moment.id, momentAuthorName, comment, token)
    }
}
