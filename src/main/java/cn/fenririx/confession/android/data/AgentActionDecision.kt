/*
 * Scored candidate action of one kind, with a text reason.
 */
package cn.fenririx.confession.android.data

data class AgentActionDecision(
    val kind: AgentActionKind,
    val score: Int,
    val reason: String,
)
