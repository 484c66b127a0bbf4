/*
 * Holds one loop pass's outcome: a stage list, then perception, evaluation, plan, resulting social
 * event and reflection.
 */
package cn.fenririx.confession.android.data

data class AgentActionLoopResult(
    val stages: List<AgentActionLoopStage>,
    val perception: AgentPerceptionFrame,
    val evaluation: AgentActionEvaluation,
    val plan: AgentActionPlan,
    val actionEvent: SocialCausalEvent,
    val reflection: AgentActionReflection
)
