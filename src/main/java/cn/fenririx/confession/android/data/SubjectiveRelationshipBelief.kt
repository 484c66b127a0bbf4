/*
 * Records one observer's scored, bilingual view of one target, along with the event ids that
 * shaped it.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

/**
 * Leaving out id or updatedAtMillis gives a fresh random UUID and the current wall-clock time.
 */
data class SubjectiveRelationshipBelief(
    val id: String = UUID.randomUUID().toString(),
    val observerId: String,
    val targetId: String,
    val warmth: Int = 50,
    val trust: Int = 50,
    val tension: Int = 20,
    val confidence: Int = 40,
    val stance: SubjectiveRelationshipStance = SubjectiveRelationshipStance.Open,
    val sourceEventIds: List<String> = emptyList(),
    val summaryZh: String = "",
    val summaryEn: String = "",
    val updatedAtMillis: Long = System.currentTimeMillis()
)
