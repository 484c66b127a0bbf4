/*
 * Lists the five kinds of outcome a ProfileSceneFeedback can carry.
 */
package cn.fenririx.confession.android.data

enum class ProfileSceneFeedbackKind {
    Aligned,
    ActionProofNeedsVisibleAction,
    AvoidantWasPressed,
    DirectRepairWasClear,
    Neutral
}
