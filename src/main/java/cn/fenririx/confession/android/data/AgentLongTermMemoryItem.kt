/*
 * Immutable memory entry for one friend, holding source event ids, a salience score and two
 * summary texts.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

data class AgentLongTermMemoryItem(
    val id: String = UUID.randomUUID().toString(),
    val friendId: String,
    val disposition: LongTermMemoryDisposition,
    val sourceEventIds: List<String>,
    val salience: Int,
    val summaryZh: String,
    val summaryEn: String,
    val createdAtMillis: Long,
    val lastReinforcedAtMillis: Long
)
