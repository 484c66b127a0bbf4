package cn.fenririx.confession.android.data

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.first

/**
 * After a friend posts: other friends of the moment's audience comment on it and like it, as many
 * as MomentInteractionPolicy allows, those closest to the author first. The moment is already
 * stored, so a comment whose AI call fails is skipped rather than failing the post.
 */
internal suspend fun ConfessionRepository.maybeGenerateMomentInteractions(momentId: String, authorId: String) {
    val moment = dao.getMoment(momentId)?.let(::momentFromEntity) ?: return
    val friends = friendsFlow.first()
    val author = friends.firstOrNull { it.id == authorId } ?: return
    val runtime = preferences.snapshot().runtime
    val commenterIds = MomentInteractionPolicy.selectDirectCommenterIds(
        candidates = moment.friendsAllowedToComment(friends),
        authorId = authorId,
        existingCommenterIds = moment.comments.mapNotNull { it.authorFriendId }.toSet(),
        selectedCommenterIds = emptySet(),
    ) { friend ->
        val axes = runtime.socialRelationAxes[socialPairKey(friend.id, authorId)] ?: SocialRelationAxes()
        axes.familiarity + axes.warmth - axes.tension
    }
    if (commenterIds.isEmpty()) return
    val token = requireToken()
    friends.filter { it.id in commenterIds }.forEach { friend ->
        try {
            addFriendMomentComment(friend, momentId, author.name, null, token)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Skipped: the post stands without this comment.
        }
    }
    val stored = dao.getMoment(momentId)?.let(::momentFromEntity) ?: return
    dao.upsertMoment(stored.copy(likes = stored.likes + commenterIds).toEntity(gson))
}
