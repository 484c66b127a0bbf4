/*
 * Carries one appraisal: visibility, intent and tone text, four integer signals, a relation delta
 * and a store-episode flag.
 */
package cn.fenririx.confession.android.data

data class SocialAppraisal(
    val visibility: RelationshipVisibility,
    val perceivedIntent: String,
    val emotionalTone: String,
    val audiencePressure: Int,
    val reciprocitySignal: Int,
    val faceRisk: Int,
    val repairOpportunity: Int,
    val delta: SocialRelationDelta,
    val shouldStoreEpisode: Boolean,
    val privateNotes: String = ""
)
