/*
 * Builds one debug timeline entry; kind, relatedId and both summaries must be given, the rest have
 * defaults.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

/**
 * When not passed, id and createdAtMillis are both fixed at construction time.
 */
data class SocialDebugTimelineEntry(
    val id: String = UUID.randomUUID().toString(),
    val kind: SocialDebugTimelineKind,
    val pairKey: String? = null,
    val actorId: String? = null,
    val targetId: String? = null,
    val relatedId: String,
    val summaryZh: String,
    val summaryEn: String,
    val createdAtMillis: Long = System.currentTimeMillis()
)
