/*
 * Lists the three outcomes that can be recorded for a repair realization.
 */
package cn.fenririx.confession.android.data

enum class RepairRealizationOutcome {
    Accepted,
    Ignored,
    Misunderstood
}
