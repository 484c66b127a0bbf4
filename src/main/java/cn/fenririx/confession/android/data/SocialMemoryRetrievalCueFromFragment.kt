package cn.fenririx.confession.android.data

/**
 * Copies pair key, visibility, salience, both language summaries and end time into the cue without
 * modification.
 */
private object SocialMemoryRetrievalCueFromFragment : (RelationshipMemoryFragment) -> SocialMemoryCue {
    override fun invoke(memory: RelationshipMemoryFragment): SocialMemoryCue {
        // The fragment id doubles as the cue id and the fragment reference.
        return SocialMemoryCue(
            memory.id,
            memory.pairKey,
            memory.id,
            memory.visibility,
            memory.salience,
            memory.summaryZh,
            memory.summaryEn,
            memory.endedAtMillis,
        )
    }
}
