package cn.fenririx.confession.android.data

/**
 * File-private: only code in this file can create or read it.
 */
private data class DisclosureConsequenceMatch(
    val boundary: TrustDisclosureBoundary,
    val observed: PrivateBeliefDialogueDisclosure,
    val revealsPrivateMechanics: Boolean,
)
