/*
 * Keeps a process-wide, in-memory log of the latest trace entries. Both record methods build an
 * entry and pass it to append, and every public method is synchronized on the object, so
 * recording, snapshotting and clearing never interleave.
 */
package cn.fenririx.confession.android.data

object AiRuntimeTraceStore {

    private const val maxEntries = 80
    private val entries = mutableListOf<AiRuntimeTraceEntry>()

    @Synchronized
    fun recordPrompt(
        category: AiRuntimeTraceCategory,
        label: String,
        systemPrompt: String,
        userPrompt: String,
        metadata: Map<String, String> = emptyMap(),
    ) {
        append(
            AiRuntimeTraceEntry(
                category = category,
                label = label,
                systemPrompt = systemPrompt,
                userPrompt = userPrompt,
                metadata = metadata,
            ),
        )
    }

    @Synchronized
    fun recordStateTransition(
        category: AiRuntimeTraceCategory,
        label: String,
        before: String,
        after: String,
        eventTier: SocialEventTier?,
        metadata: Map<String, String> = emptyMap(),
    ) {
        append(
            AiRuntimeTraceEntry(
                category = category,
                label = label,
                stateBefore = before,
                stateAfter = after,
                eventTier = eventTier,
                metadata = metadata,
            ),
        )
    }

    /**
     * Returns a copy, so callers can iterate while new entries keep arriving.
     */
    @Synchronized
    fun entriesSnapshot(): List<AiRuntimeTraceEntry> = entries.toList()

    @Synchronized
    fun clear() {
        entries.clear()
    }

    /**
     * Unsynchronized itself, so it relies on being called only from the synchronized record
     * methods.
     */
    private fun append(entry: AiRuntimeTraceEntry) {
        entries += entry
        // Drops from the front, oldest first; adding the 81st entry removes index 0 and leaves 80.
        while (entries.size > maxEntries) {
            entries.removeAt(0)
        }
    }
}
