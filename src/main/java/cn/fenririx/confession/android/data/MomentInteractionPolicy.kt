/*
 * Caps how many friends may comment directly on a Moment and picks which friends do.
 * maximumDirectCommenters turns the number of eligible candidates into a cap, and both selectors
 * use it as their default; muted friends and the author are never eligible.
 * selectDirectCommenterIds fills the remaining slots with the highest-scoring friends not yet
 * commenting or chosen. selectThreadInterjectorId returns at most one such friend. Ties in score
 * fall back to lowercase name, then id.
 */
package cn.fenririx.confession.android.data

import kotlin.comparisons.compareByDescending
import kotlin.comparisons.thenBy
import kotlin.math.ceil
import kotlin.math.max

/**
 * Pure interaction-cap policy for Moments.
 */
object MomentInteractionPolicy {
    fun maximumDirectCommenters(candidateCount: Int): Int {
        if (candidateCount <= 0) return 0
        if (candidateCount == 1) return 1
        // The cap is the candidate count minus one, at most 4, and 45% of the count rounded up (at
        // least 1). For example, 5 candidates give min(4, 4, ceil(2.25)=3) = 3, and 20 give 4.
        return minOf(
            candidateCount - 1,
            4,
            max(1, ceil(candidateCount * 0.45).toInt())
        )
    }

    fun selectDirectCommenterIds(
        candidates: List<Friend>,
        authorId: String?,
        existingCommenterIds: Set<String>,
        selectedCommenterIds: Set<String>,
        maxCommenters: Int = maximumDirectCommenters(
            candidates.asSequence().filterEligibleMomentCommenter(authorId).distinctBy { it.id }.count()
        ),
        scoreForFriend: (Friend) -> Int
    ): List<String> {
        if (maxCommenters <= 0) return emptyList()
        // Distinct commenters other than the author, whether already present or already picked
        val currentCount = ((existingCommenterIds - setOfNotNull(authorId)) +
            (selectedCommenterIds - setOfNotNull(authorId))).size
        // Example: with a cap of 3, existing {a, author} and selected {b}, the count is 2, which
        // leaves 1 slot.
        val remaining = maxCommenters - currentCount
        if (remaining <= 0) return emptyList()

        // The author and anyone already commenting or already chosen are excluded, so no id is
        // returned twice.
        val blocked = existingCommenterIds + selectedCommenterIds + setOfNotNull(authorId)
        return candidates.asSequence()
            .filterEligibleMomentCommenter(authorId)
            .distinctBy { it.id }
            .filter { it.id !in blocked }
            .map { friend -> friend to scoreForFriend(friend) }
            .sortedWith(compareByDescending<Pair<Friend, Int>> { it.second }
                .thenBy { it.first.name.lowercase() }
                .thenBy { it.first.id })
            .take(remaining)
            .map { it.first.id }
            .toList()
    }

    fun selectThreadInterjectorId(
        candidates: List<Friend>,
        authorId: String?,
        existingCommenterIds: Set<String>,
        maxCommenters: Int = maximumDirectCommenters(
            candidates.asSequence().filterEligibleMomentCommenter(authorId).distinctBy { it.id }.count()
        ),
        scoreForFriend: (Friend) -> Int
    ): String? {
        if (maxCommenters <= 0) return null
        val currentCount = (existingCommenterIds - setOfNotNull(authorId)).size
        // Unlike the direct selector, this check counts no selected ids, so only existing
        // commenters use up the cap.
        if (currentCount >= maxCommenters) return null

        val blocked = existingCommenterIds + setOfNotNull(authorId)
        return candidates.asSequence()
            .filterEligibleMomentCommenter(authorId)
            .distinctBy { it.id }
            .filter { it.id !in blocked }
            .map { friend -> friend to scoreForFriend(friend) }
            .sortedWith(compareByDescending<Pair<Friend, Int>> { it.second }
                .thenBy { it.first.name.lowercase() }
                .thenBy { it.first.id })
            .firstOrNull()
            ?.first
            ?.id
    }

    private fun Sequence<Friend>.filterEligibleMomentCommenter(authorId: String?): Sequence<Friend> {
        return filterNot { it.isMuted }
            .filter { authorId == null || it.id != authorId }
    }
}
