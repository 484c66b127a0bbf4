/*
 * Bundles one disclosure assessment: the boundary before and after, what was actually disclosed,
 * its consequence kind, optional social records, and summaryZh and summaryEn texts.
 */
package cn.fenririx.confession.android.data

data class DisclosureConsequenceEvaluation(
    val boundary: TrustDisclosureBoundary,
    val observedDisclosure: PrivateBeliefDialogueDisclosure,
    val kind: DisclosureConsequenceKind,
    val updatedBoundary: TrustDisclosureBoundary,
    val appraisal: SocialAppraisal? = null,
    val relationshipEpisode: RelationshipEpisode? = null,
    val perceptionRecord: SocialPerceptionRecord? = null,
    val sourceCandidateId: String? = null,
    val summaryZh: String,
    val summaryEn: String,
)
