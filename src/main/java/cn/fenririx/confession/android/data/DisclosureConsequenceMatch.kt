package cn.fenririx.confession.android.data

/**
 * Module-internal: only code in this module can create or read it.
 */
internal data class DisclosureConsequenceMatch(
    val boundary: TrustDisclosureBoundary,
    val observed: PrivateBeliefDialogueDisclosure,
    val revealsPrivateMechanics: Boolean,
)
