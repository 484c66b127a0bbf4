/*
 * Records one salient memory cue for a pair with Chinese and English summaries, and each cue built
 * without an id gets its own random one.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

data class SocialMemoryCue(
    val id: String = UUID.randomUUID().toString(),
    val pairKey: String,
    val sourceId: String,
    val visibility: RelationshipVisibility,
    val salience: Int,
    val summaryZh: String,
    val summaryEn: String,
    val createdAtMillis: Long,
)
