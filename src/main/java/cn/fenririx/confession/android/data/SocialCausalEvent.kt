/*
 * Holds one social event with its actor, optional target, tier, effects and time.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

/**
 * Each instance gets a fresh random UUID string as id unless one is passed.
 */
data class SocialCausalEvent(
    val id: String = UUID.randomUUID().toString(),
    val source: SocialCausalEventSource,
    val actorId: String,
    val targetId: String?,
    val summary: String,
    val tier: SocialEventTier,
    val effects: List<SocialCausalEffect>,
    val occurredAtMillis: Long,
    val causalSummary: String
)
