/*
 * Four fixed exchange kinds; declaration order sets each one's ordinal and compareTo ordering.
 */
package cn.fenririx.confession.android.data

enum class PrivateBeliefExchangeKind {
    SeekClarification,
    OfferExplanation,
    RelayRepair,
    SootheConcern
}
