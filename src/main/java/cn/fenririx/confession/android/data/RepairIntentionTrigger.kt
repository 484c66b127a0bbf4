/*
 * Causes stored in RepairIntention.trigger; the constant's name is also part of mergeKey.
 */
package cn.fenririx.confession.android.data

enum class RepairIntentionTrigger {
    OverDisclosure,
    VisibleFriction,
    MisreadCorrection,
}
