/*
 * Pairs a trust score with a leak risk, visible only inside this module.
 */
package cn.fenririx.confession.android.data

internal data class TrustDisclosureBaseline(
    val trustScore: Int,
    val leakRisk: Int
)
