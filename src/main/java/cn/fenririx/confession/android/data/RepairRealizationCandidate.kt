/*
 * Describes one scored repair message for a single actor and target pair, with Chinese and English
 * text and prompt cues.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

/**
 * Unless passed in, id is a fresh random UUID and createdAtMillis is the current wall-clock time.
 */
data class RepairRealizationCandidate(
    val id: String = UUID.randomUUID().toString(),
    val intentionId: String,
    val actorId: String,
    val targetId: String,
    val pairKey: String,
    val surface: RepairRealizationSurface,
    val strategy: RepairIntentionStrategy,
    val score: Int,
    val textZh: String,
    val textEn: String,
    val promptCueZh: String,
    val promptCueEn: String,
    val createdAtMillis: Long = System.currentTimeMillis()
)
