/*
 * Pairs the updated repair intentions with repair debt states keyed by string.
 */
package cn.fenririx.confession.android.data

data class RepairRealizationOutcomeResult(
    val intentions: List<RepairIntention>,
    val repairDebts: Map<String, RepairDebtState>
)
