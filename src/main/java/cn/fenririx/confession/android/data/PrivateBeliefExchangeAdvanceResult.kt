/*
 * Carries two exchange lists and a nullable millisecond timestamp, returned together as one
 * result.
 */
package cn.fenririx.confession.android.data

data class PrivateBeliefExchangeAdvanceResult(
    val exchanges: List<PrivateBeliefExchange>,
    val newExchanges: List<PrivateBeliefExchange>,
    val lastExchangeAtMillis: Long?
)
