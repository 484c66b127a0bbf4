/*
 * A planned action: primary decision, nullable fallback, nullable target and source beat ids,
 * not-before time, constraints, reason.
 */
package cn.fenririx.confession.android.data

data class AgentActionPlan(
    val primaryAction: AgentActionDecision,
    val fallbackAction: AgentActionDecision?,
    val targetId: String?,
    val sourceBeatId: String?,
    val notBeforeMillis: Long,
    val constraints: List<String>,
    val reason: String
)
