/*
 * Maps an output consistency reason to its name property, returned as text.
 */
package cn.fenririx.confession.android.data

private object RepairMomentReasonName : (OutputConsistencyReason) -> CharSequence {
    override fun invoke(reason: OutputConsistencyReason): CharSequence {
        return reason.name
    }
}
