/*
 * Immutable snapshot for one friend, with nullable location, project and intention, recent event
 * ids and two summary strings.
 */
package cn.fenririx.confession.android.data

data class AgentPerceptionFrame(
    val friendId: String,
    val location: String?,
    val project: String?,
    val intention: String?,
    val recentEventIds: List<String>,
    val subjectiveBeliefSummary: String,
    val memorySummary: String
)
