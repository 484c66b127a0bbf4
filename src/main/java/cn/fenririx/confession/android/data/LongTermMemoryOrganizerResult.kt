/*
 * Carries one pass's kept items, forgotten event ids and persona keys to update.
 */
package cn.fenririx.confession.android.data

data class LongTermMemoryOrganizerResult(
    val items: List<AgentLongTermMemoryItem>,
    val forgottenEventIds: List<String>,
    val personaUpdateKeys: List<String>
)
