/*
 * Updates the two directional relationship beliefs that one social event touches. apply sets
 * negative and repair flags from keywords in the event summary. It then upserts two beliefs in a
 * copy of the list: how the target sees the actor, and how the actor sees the target. Scores
 * change by fixed deltas and are clamped to 0..100, and the list comes back sorted newest first.
 */
package cn.fenririx.confession.android.data

/**
 * Each relationship has two separate beliefs:
 * how A sees B and how B sees A.
 */
object BilateralSocialCognitionEngine {
    fun apply(
        event: SocialCausalEvent,
        existing: List<SubjectiveRelationshipBelief>,
        friends: List<Friend>,
        languageCode: String
    ): List<SubjectiveRelationshipBelief> {
        // An event with no target, or one aimed at the actor itself, returns the existing list
        // unchanged.
        val targetId = event.targetId ?: return existing
        if (targetId == event.actorId) return existing
        val names = friends.associate { it.id to it.name }
        // Keywords match as substrings of the lowercased summary, so "apologized" matches
        // "apolog". Both flags can be true at once.
        val lower = event.summary.lowercase()
        val negative = listOf("dismiss", "argument", "tense", "ignored", "冲突", "冷落").any { lower.contains(it) }
        val repair = listOf("repair", "promise", "privately", "apolog", "修复", "道歉", "承诺").any { lower.contains(it) }
        val next = existing.toMutableList()

        // Replaces the first belief with this observer and target in place. If none exists, it
        // transforms a new default belief and appends it.
        fun upsert(observer: String, target: String, transform: SubjectiveRelationshipBelief.() -> SubjectiveRelationshipBelief) {
            val index = next.indexOfFirst { it.observerId == observer && it.targetId == target }
            val seed = if (index >= 0) next[index] else SubjectiveRelationshipBelief(
                observerId = observer,
                targetId = target
            )
            val updated = seed.transform()
            if (index >= 0) next[index] = updated else next += updated
        }

        upsert(targetId, event.actorId) {
            val targetName = names[targetId] ?: "the target"
            val actorName = names[event.actorId] ?: "the actor"
            // For warmth and trust, repair outranks negative, so a summary with both gives +4.
            // Tension still rises by 26 and the stance becomes Wary.
            val warmthDelta = when { repair -> 4; negative -> -4; else -> 2 }
            val trustDelta = when { repair -> 4; negative -> -10; else -> 2 }
            val tensionDelta = when { negative -> 26; else -> 6 }
            // Example: trust 5 after a negative-only event becomes 5-10=-5, clamped to 0.
            // sourceEventIds keeps only the last 12 ids.
            copy(
                warmth = (warmth + warmthDelta).coerceIn(0, 100),
                trust = (trust + trustDelta).coerceIn(0, 100),
                tension = (tension + tensionDelta).coerceIn(0, 100),
                confidence = (confidence + 12).coerceIn(0, 100),
                stance = if (negative) SubjectiveRelationshipStance.Wary else if (repair) SubjectiveRelationshipStance.Repairing else SubjectiveRelationshipStance.Open,
                sourceEventIds = (sourceEventIds + event.id).takeLast(12),
                summaryEn = if (negative) "$targetName reads $actorName's move as socially risky, even if repair is possible." else "$targetName has a fresh impression of $actorName's behavior.",
                summaryZh = if (negative) "$targetName 会把 $actorName 的举动理解成有社交风险，但仍可能修复。" else "$targetName 对 $actorName 有了新的主观印象。",
                updatedAtMillis = event.occurredAtMillis
            )
        }
        upsert(event.actorId, targetId) {
            val actorName = names[event.actorId] ?: "the actor"
            val targetName = names[targetId] ?: "the target"
            // On the actor's side, repair wins the stance and gets the larger gains. A
            // negative-only event still adds 2 warmth and 1 trust.
            val warmthDelta = when { repair -> 10; else -> 2 }
            val trustDelta = when { repair -> 8; else -> 1 }
            val tensionDelta = when { negative -> 8; else -> 2 }
            copy(
                warmth = (warmth + warmthDelta).coerceIn(0, 100),
                trust = (trust + trustDelta).coerceIn(0, 100),
                tension = (tension + tensionDelta).coerceIn(0, 100),
                confidence = (confidence + 10).coerceIn(0, 100),
                stance = if (repair) SubjectiveRelationshipStance.Repairing else if (negative) SubjectiveRelationshipStance.Wary else SubjectiveRelationshipStance.Open,
                sourceEventIds = (sourceEventIds + event.id).takeLast(12),
                summaryEn = if (repair) "$actorName is holding a repair-facing view of $targetName, with guilt or follow-through pressure." else "$actorName has a fresh impression of $targetName.",
                summaryZh = if (repair) "$actorName 对 $targetName 的主观认知偏向修复，有内疚或兑现压力。" else "$actorName 对 $targetName 有了新的主观印象。",
                updatedAtMillis = event.occurredAtMillis
            )
        }
        // Both upserted beliefs carry the event timestamp, so equal times are ordered by id
        // ascending.
        return next.sortedWith(compareByDescending<SubjectiveRelationshipBelief> { it.updatedAtMillis }.thenBy { it.id })
    }
}
