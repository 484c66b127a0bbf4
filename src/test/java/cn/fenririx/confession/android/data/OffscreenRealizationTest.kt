/*
 * Checks realizeDueOffscreenSocialActions on a list of candidates, only some of which are
 * eligible. It must pick due, unexpired, unconsumed offscreen actions best score first up to a
 * limit, stamp them consumed at now, stack their effects on the pair's relation axes, add one
 * episode per realized action and resolve a misunderstanding that an action came from.
 */
package cn.fenririx.confession.android.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OffscreenRealizationTest {
    /**
     * Fixed clock: the candidates' time bounds are set one millisecond either side of it.
     */
    private val now = 10_000_000L

    /**
     * Builds a candidate for pair "a|b" that by default is offscreen, due a millisecond ago and
     * expiring a millisecond from now.
     */
    private fun action(
        id: String,
        score: Int,
        surface: SocialActionSurface = SocialActionSurface.Offscreen,
        notBefore: Long = now - 1,
        expires: Long = now + 1,
        source: String? = null
    ) = SocialActionCandidate(
        id = id, kind = SocialActionKind.OffscreenFollowThrough, surface = surface, pairKey = "a|b", actorId = "a", targetId = "b",
        sourceMisunderstandingKey = source, score = score, notBeforeMillis = notBefore, expiresAtMillis = expires, createdAtMillis = 0,
        summaryZh = "补上了约定", summaryEn = "kept the promise", promptCueZh = "", promptCueEn = ""
    )

    @Test
    fun dueOffscreenActionsAreRealizedBestFirstUpToTheLimitAndTheirEffectsStack() {
        val misread = SocialWorldMisunderstanding(pairKey = "a|b", actorId = "a", targetId = "b", reason = "tone", openedAtMillis = 0, lastUpdatedAtMillis = 0)
        // Only "low", "best" and "second" qualify: "private" is on the wrong surface, "early" is
        // not yet due, "expired" expires exactly at now, and "done" is already consumed.
        val actions = listOf(
            action("low", 60), action("best", 80, source = misread.key), action("second", 70),
            action("private", 99, surface = SocialActionSurface.PrivateChat),
            action("early", 99, notBefore = now + 1), action("expired", 99, expires = now),
            action("done", 99).copy(consumedAtMillis = 1)
        )
        val axes = mapOf("a|b" to SocialRelationAxes(), "c|d" to SocialRelationAxes(trust = 1))
        // With limit 2 the scores 80 and 70 win over 60; the 99-scored ineligible ones never
        // compete.
        val result = realizeDueOffscreenSocialActions(actions, axes, mapOf(misread.key to misread), now, limit = 2)
        assertEquals(listOf("best", "second"), result.actionCandidates.filter { it.consumedAtMillis == now }.map { it.id })
        // Each completed action adds trust 4 and tension 2, the second on top of the first.
        assertEquals(SocialRelationAxes(trust = 52, tension = 28), result.relationAxes["a|b"])
        // A pair with no realized action keeps its axes unchanged.
        assertEquals(axes["c|d"], result.relationAxes["c|d"])
        assertEquals(
            List(2) { SocialGraphEventType.Support to RelationshipVisibility.InferredOffscreen },
            result.relationshipEpisodes.map { it.eventType to it.visibility }
        )
        // "best" came from this misunderstanding, so realizing it resolves the misunderstanding.
        assertEquals(SocialWorldMisunderstandingStatus.Resolved, result.misunderstandings.getValue(misread.key).status)
        // A negative limit realizes nothing.
        assertTrue(realizeDueOffscreenSocialActions(actions, axes, emptyMap(), now, limit = -1).relationshipEpisodes.isEmpty())
    }
}
