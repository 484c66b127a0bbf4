/*
 * Disclosure levels stored on PrivateBeliefDialogue; declaration order fixes each ordinal.
 */
package cn.fenririx.confession.android.data

enum class PrivateBeliefDialogueDisclosure {
    PrivateOnly,
    OkayToHint,
    OkayToRelay,
}
