package cn.fenririx.confession.android.data

/**
 * File-private: only code in this same file can create or read it.
 */
private data class PrivateBeliefEpisodeShape(
    val eventType: SocialGraphEventType,
    val delta: SocialRelationDelta,
    val tone: String,
    val repairOpportunity: Int,
)
