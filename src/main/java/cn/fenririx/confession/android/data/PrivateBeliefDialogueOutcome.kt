/*
 * Outcomes stored on PrivateBeliefDialogue; declaration order fixes each constant's ordinal.
 */
package cn.fenririx.confession.android.data

enum class PrivateBeliefDialogueOutcome {
    Clarified,
    ReinforcedConcern,
    Unresolved,
    RepairRelayed,
}
