/*
 * Immutable record pairing a memory disposition and a mutation plan with a summary text.
 */
package cn.fenririx.confession.android.data

data class AgentActionReflection(
    val memoryDisposition: LongTermMemoryDisposition,
    val mutationPlan: PersonaStateMutationPlan,
    val summary: String
)
