package cn.fenririx.confession.android.data

/**
 * Module-internal: only code in this module can create or read it.
 */
internal data class PrivateBeliefEpisodeShape(
    val eventType: SocialGraphEventType,
    val delta: SocialRelationDelta,
    val tone: String,
    val repairOpportunity: Int,
)
