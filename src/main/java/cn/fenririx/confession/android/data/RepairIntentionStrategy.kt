/*
 * Approaches a repair can take, stored in RepairIntention.strategy.
 */
package cn.fenririx.confession.android.data

enum class RepairIntentionStrategy {
    PrivateApology,
    SoftPublicRepair,
    GiveSpace,
    ClarifyWithoutQuoting,
}
