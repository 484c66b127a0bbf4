/*
 * Immutable record of a relationship memory drawn from source episodes, with bilingual summaries.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

data class RelationshipMemoryFragment(
    val id: String = UUID.randomUUID().toString(),
    val pairKey: String,
    val dominantEventType: SocialGraphEventType,
    val sourceEpisodeIds: List<String>,
    val visibility: RelationshipVisibility,
    val salience: Int,
    val startedAtMillis: Long,
    val endedAtMillis: Long,
    val summaryZh: String,
    val summaryEn: String,
)
