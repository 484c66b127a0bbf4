/*
 * Holds one trace record: prompt traces fill the prompt fields, and state traces fill the
 * before/after states and tier. The id and creation time default at construction.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

data class AiRuntimeTraceEntry(
    val id: String = UUID.randomUUID().toString(),
    val createdAtMillis: Long = System.currentTimeMillis(),
    val category: AiRuntimeTraceCategory,
    val label: String,
    val systemPrompt: String? = null,
    val userPrompt: String? = null,
    val stateBefore: String? = null,
    val stateAfter: String? = null,
    val eventTier: SocialEventTier? = null,
    val metadata: Map<String, String> = emptyMap(),
)
