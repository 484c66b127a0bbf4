/*
 * Pressure and drive scores bundled with a list of candidate action decisions.
 */
package cn.fenririx.confession.android.data

data class AgentActionEvaluation(
    val lifePressure: Int,
    val relationshipPressure: Int,
    val expressionDrive: Int,
    val silencePressure: Int,
    val candidateActions: List<AgentActionDecision>,
)
