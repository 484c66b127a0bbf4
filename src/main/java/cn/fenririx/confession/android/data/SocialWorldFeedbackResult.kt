/*
 * Holds the combined result of one social-world feedback pass as an immutable value, grouping
 * relation axes, appraisal, text review and optional disclosure, profile and repair updates.
 */
package cn.fenririx.confession.android.data

/**
 * Fields with defaults may be left out by callers; an empty map or list means no entries and null
 * means no value.
 */
internal data class SocialWorldFeedbackResult(
    val axes: SocialRelationAxes,
    val misunderstandings: Map<String, SocialWorldMisunderstanding>,
    val relationshipArcs: Map<String, SocialRelationshipArc> = emptyMap(),
    val eventType: SocialGraphEventType,
    val salience: Int,
    val appraisal: SocialAppraisal,
    val review: SocialWorldTextReview,
    val acceptedVisibleText: Boolean,
    val disclosureConsequence: DisclosureConsequenceEvaluation? = null,
    val profileFeedback: ProfileSceneFeedback? = null,
    val updatedSocialStyleProfile: SocialStyleProfile? = null,
    val repairIntentions: List<RepairIntention> = emptyList(),
    val repairDebts: Map<String, RepairDebtState> = emptyMap()
)
