/*
 * Pairs one loop stage kind with a text summary of that stage.
 */
package cn.fenririx.confession.android.data

data class AgentActionLoopStage(
    val kind: AgentActionLoopStageKind,
    val summary: String
)
